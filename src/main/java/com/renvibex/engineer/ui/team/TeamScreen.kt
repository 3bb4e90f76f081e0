/*
 * Renders the team management screen: a list of people from TeamViewModel's uiState, an add-member
 * form, an inline edit form under the person being edited, and a switch to a full-screen
 * timesheets view. Each text change, checkbox and button press goes to the view model, and the
 * forms redraw from the state it publishes. The only local state is the timesheets flag. Rows
 * become clickable for editing only when currentIsOwner is true. When inviteReady is set, the
 * screen opens the system share chooser with a prepared message and then calls inviteHandled.
 */
package com.renvibex.engineer.ui.team

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.data.model.Person
import com.renvibex.engineer.ui.components.AvatarCircle
import com.renvibex.engineer.ui.components.RoleBadge
import com.renvibex.engineer.ui.components.SectionCard

// Only owners can hand out the "owner" role
private val AVAILABLE_ROLES = listOf("engineer", "office", "owner")
/**
 * Filters the fixed role list by ownership. With currentIsOwner true it returns all three roles;
 * otherwise it returns the list minus "owner", giving ["engineer", "office"]. Both the add and
 * edit forms build their checkboxes from this, so a non-owner can't tick owner here.
 */
private fun availableRoles(currentIsOwner: Boolean): List<String> =
    if (currentIsOwner) AVAILABLE_ROLES else AVAILABLE_ROLES - "owner"

/**
 * The default view model comes from the lifecycle viewModel() helper, so it is kept by the current
 * ViewModelStoreOwner across recompositions rather than rebuilt each time.
 */
@Composable
fun TeamScreen(viewModel: TeamViewModel = viewModel()) {
    // Timesheets drill-in takes over the whole screen (replacing the Team list itself).
    var showTimesheets by remember { mutableStateOf(false) }

    // This return happens before uiState is collected, so while timesheets are shown this screen
    // neither collects state nor runs the invite effect. Setting the flag back to false rebuilds
    // the list from the current state.
    if (showTimesheets) {
        TeamTimesheetsScreen(onBack = { showTimesheets = false })
        return
    }

    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current

    // Fires the system share sheet (Messages, email, etc.) once an invite is ready to send,
    // then marks the invite as handled.
    LaunchedEffect(uiState.inviteReady) {
        // The effect restarts whenever inviteReady changes, including to null, so this guard turns
        // a cleared invite into a no-op.
        val invite = uiState.inviteReady ?: return@LaunchedEffect
        // A blank name falls back to a generic greeting, so a name of "  " produces "Hi there,
        // ...".
        val namePart = invite.name.ifBlank { "there" }
        val text = "Hi $namePart, you've been added to GraftLync.\n" +
            "Check ${invite.email} for an email from Firebase with a link to set your password, " +
            "then sign in once the app's installed on your phone."
        // A plain-text ACTION_SEND can be handled by any app that accepts shared text. The
        // "address" extra is added only when the mobile is non-blank, so an app that reads it gets
        // a recipient and others ignore it.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            if (invite.mobile.isNotBlank()) putExtra("address", invite.mobile)
        }
        // createChooser shows the app picker each time instead of reusing a default app. Its title
        // uses the name, or the email when the name is blank.
        context.startActivity(
            Intent.createChooser(intent, "Send invite to ${invite.name.ifBlank { invite.email }}")
        )
        // This runs right after startActivity returns, not after the user actually sends anything,
        // so backing out of the share sheet still counts as handled.
        viewModel.inviteHandled()
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Team", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        }

        item {
            // One button both opens and closes the add form; its icon and label follow
            // showAddForm.
            OutlinedButton(onClick = { viewModel.toggleAddForm() }, modifier = Modifier.fillMaxWidth()) {
                Icon(
                    imageVector = if (uiState.showAddForm) Icons.Filled.Close else Icons.Filled.Add,
                    contentDescription = null,
                )
                Text(if (uiState.showAddForm) " Cancel" else " Add a Member")
            }
        }

        item {
            OutlinedButton(onClick = { showTimesheets = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Timesheets")
            }
        }

        // The add form comes before the loading branch, so it stays usable while people are still
        // loading.
        if (uiState.showAddForm) {
            item { AddMemberForm(uiState, viewModel) }
        }

        // While loading, both loadError and the people list are hidden. Once loading ends, an
        // error line appears above the list, which may itself be empty.
        if (uiState.isLoading) {
            item {
                CircularProgressIndicator()
            }
        } else {
            uiState.loadError?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
            // Each person's edit form is drawn inside that person's lazy item, directly below
            // their row. Only one form can match because editingId holds a single id. Non-owners
            // pass a null onClick, which leaves the rows inert.
            items(uiState.people) { person ->
                PersonRow(person, onClick = if (uiState.currentIsOwner) ({ viewModel.startEdit(person) }) else null)
                if (uiState.editingId == person.id) {
                    EditMemberForm(uiState, viewModel)
                }
            }
        }
    }
}

@Composable
private fun AddMemberForm(state: TeamUiState, model: TeamViewModel) {
    SectionCard {
        OutlinedTextField(
            value = state.newName,
            onValueChange = SetNewNameRef(model),
            placeholder = { Text("Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
        OutlinedTextField(
            value = state.newEmail,
            onValueChange = SetNewEmailRef(model),
            placeholder = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
        OutlinedTextField(
            value = state.newMobile,
            onValueChange = SetNewMobileRef(model),
            placeholder = { Text("Mobile Number") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )

        Text("Roles", modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.labelLarge)
        availableRoles(state.currentIsOwner).forEach { role ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Checkbox(
                    checked = role in state.newRoles,
                    onCheckedChange = { model.toggleNewRole(role) },
                )
                // Only the first letter is capitalised for display, so "office" appears as
                // "Office". The role string passed to toggleNewRole is unchanged.
                Text(role.replaceFirstChar { it.uppercase() })
            }
        }

        if (state.addError != null) {
            Text(
                state.addError,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(top = 4.dp),
            )
        }

        // The button needs a non-blank email and at least one role, while name and mobile are
        // optional. It is also disabled while isAdding is true, so a second tap can't start
        // another add during a request.
        OutlinedButton(
            onClick = { model.addMember() },
            enabled = !state.isAdding && state.newEmail.isNotBlank() && state.newRoles.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) {
            Text(if (state.isAdding) "Adding…" else "Add Member")
        }
    }
}

@Composable
internal fun PersonRow(person: Person, onClick: (() -> Unit)?) {
    val rowModifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    SectionCard(modifier = rowModifier) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            AvatarCircle(
                initial = (person.name?.takeIf { it.isNotBlank() } ?: person.email).firstOrNull()?.toString() ?: "?",
                size = 40.dp,
                photoUrl = person.photoUrl,
            )
            Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                Text(person.name?.takeIf { it.isNotBlank() } ?: person.email, fontWeight = FontWeight.SemiBold)
                Text(person.email, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // mobile is nullable; the isNullOrBlank check lets the Text below receive it as a
                // non-null String.
                if (!person.mobile.isNullOrBlank()) {
                    Text(person.mobile, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // Inactive people stay in the list and are only flagged, which matches the switch
                // text in the edit form.
                if (!person.active) {
                    Text("Removed from team", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
        ) {
            // Roles appear in the order stored on the person; an empty list leaves this row blank.
            person.roles.forEach { RoleBadge(it) }
        }
    }
}

@Composable
internal fun EditMemberForm(state: TeamUiState, model: TeamViewModel) {
    SectionCard {
        Text("Edit Member", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)

        OutlinedTextField(
            value = state.editName,
            onValueChange = SetEditNameRef(model),
            placeholder = { Text("Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent),
        )
        OutlinedTextField(
            value = state.editEmail,
            onValueChange = SetEditEmailRef(model),
            placeholder = { Text("Email") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent),
        )
        Text(
            "This updates their contact record only — it doesn't change the email they sign in with.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        OutlinedTextField(
            value = state.editMobile,
            onValueChange = SetEditMobileRef(model),
            placeholder = { Text("Mobile Number") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent),
        )

        Text("Roles", modifier = Modifier.padding(top = 12.dp), style = MaterialTheme.typography.labelLarge)
        // This uses the same ownership filter as the add form, so the offered roles always match
        // what the add form would allow.
        availableRoles(state.currentIsOwner).forEach { role ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Checkbox(
                    checked = role in state.editRoles,
                    onCheckedChange = { model.toggleEditRole(role) },
                )
                Text(role.replaceFirstChar { it.uppercase() })
            }
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("On the team", fontWeight = FontWeight.SemiBold)
                Text(
                    "Switch off to remove their access — they stay in this list so you can add them back later.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Switch(checked = state.editActive, onCheckedChange = { model.setEditActive(it) })
        }

        // When you edit yourself, the form offers a direct password change; for anyone else it
        // offers a reset instead. The editingId null check stops a null currentUid from matching
        // when nothing is being edited.
        if (state.editingId != null && state.editingId == state.currentUid) {
            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))
            Text("Change my password", fontWeight = FontWeight.SemiBold)
            OutlinedTextField(
                value = state.newPassword,
                onValueChange = SetNewPasswordRef(model),
                placeholder = { Text("New Password (min 6 characters)") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent),
            )
            // The button is enabled only at 6 or more characters, matching the placeholder. For
            // example, "abc12" (5 characters) keeps it disabled, and isChangingPassword blocks
            // repeat taps while a change is running.
            OutlinedButton(
                onClick = ChangeOwnPasswordRef(model),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                enabled = !state.isChangingPassword && state.newPassword.length >= 6,
            ) {
                Text(if (state.isChangingPassword) "Changing…" else "Change Password")
            }
            if (state.passwordChangedMessage != null) {
                Text(state.passwordChangedMessage, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        } else {
            // This is not disabled while a reset is pending, so each tap calls sendPasswordReset
            // again. Its confirmation comes back through resetSentMessage.
            TextButton(onClick = { model.sendPasswordReset() }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text("Reset password")
            }
            if (state.resetSentMessage != null) {
                Text(state.resetSentMessage, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        }

        // errorMessage is separate from addError, so add and edit failures show in their own forms.
        if (state.errorMessage != null) {
            Text(state.errorMessage, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Cancel is always enabled, even during a save, and leaves clearing the form to
            // cancelEdit.
            OutlinedButton(onClick = { model.cancelEdit() }, modifier = Modifier.weight(1f)) { Text("Cancel") }
            // Saving follows the same rules as adding: the email must be non-blank and at least
            // one role must be ticked. Name and mobile can be left empty, and isSavingEdit
            // prevents a second save while one is running.
            OutlinedButton(
                onClick = { model.saveEdit() },
                enabled = !state.isSavingEdit && state.editEmail.isNotBlank() && state.editRoles.isNotEmpty(),
                modifier = Modifier.weight(1f),
            ) { Text(if (state.isSavingEdit) "Saving…" else "Save Changes") }
        }
    }
}
