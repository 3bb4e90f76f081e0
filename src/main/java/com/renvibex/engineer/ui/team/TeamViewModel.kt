/*
 * Holds the team screen's state as one immutable TeamUiState in a StateFlow, and every action
 * writes a modified copy of it. On creation it records the signed-in user's id, loads the member
 * list and looks up that user's own record to see whether they hold the "owner" role. Adding a
 * member validates the form, creates an auth account, stores the person record, sends a password
 * reset email and leaves invite details in state until inviteHandled clears them. Editing is keyed
 * by editingId, and the signed-in user can also change their own password.
 */
package com.renvibex.engineer.ui.team

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.model.Person

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TeamViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val personRepository: PersonRepository = PersonRepository()
) : ViewModel() {

    /**
     * The UI observes only the read-only uiState. All writes go through this private flow.
     */
    private val _uiState = MutableStateFlow(TeamUiState())
    val uiState: StateFlow<TeamUiState> = _uiState.asStateFlow()

    init {
        // currentUid is stored before either coroutine starts. Without a signed-in user,
        // currentIsOwner keeps its default.
        val uid = authRepository.getCurrentUserId()
        _uiState.value = _uiState.value.copy(currentUid = uid)
        loadPeople()
        if (uid != null) {
            viewModelScope.launch {
                val me = personRepository.getPerson(uid)
                // A missing person record or null roles yields false, the same as a record without
                // "owner".
                _uiState.value = _uiState.value.copy(currentIsOwner = me?.roles?.contains("owner") == true)
            }
        }
    }

    private fun loadPeople() {
        viewModelScope.launch {
            try {
                val people = personRepository.getAllPeople()
                // Entries without a name, or with a blank one, sort by email in the same ordering.
                // The comparison is case-sensitive, so capitalised values come before lowercase ones.
                val sorted = people.sortedBy { it.name?.takeIf { name -> name.isNotBlank() } ?: it.email }
                // A successful load clears any earlier loadError. Reloads after add or edit never
                // set isLoading back to true.
                _uiState.value = _uiState.value.copy(people = sorted, isLoading = false, loadError = null)
            } catch (e: Exception) {
                // The exception's details are dropped, and the previously loaded people list stays
                // in state.
                _uiState.value = _uiState.value.copy(isLoading = false, loadError = "Couldn't load the team.")
            }
        }
    }

    fun toggleAddForm() {
        // Each toggle clears addError, so a stale validation message doesn't reappear when the
        // form is reopened.
        _uiState.value = _uiState.value.copy(showAddForm = !_uiState.value.showAddForm, addError = null)
    }

    fun setNewName(value: String) { _uiState.value = _uiState.value.copy(newName = value) }
    fun setNewEmail(value: String) { _uiState.value = _uiState.value.copy(newEmail = value, addError = null) }
    fun setNewMobile(value: String) { _uiState.value = _uiState.value.copy(newMobile = value) }

    fun toggleNewRole(role: String) {
        val s = _uiState.value
        // Adds the role if absent and removes it if present. For example, {"engineer"} toggled
        // with "owner" becomes {"engineer","owner"}, and toggling "owner" again returns
        // {"engineer"}.
        _uiState.value = s.copy(newRoles = if (s.newRoles.contains(role)) s.newRoles - role else s.newRoles + role)
    }

    /**
     * inviteReady stays set after a successful add until this resets it to null.
     */
    fun inviteHandled() { _uiState.value = _uiState.value.copy(inviteReady = null) }

    fun addMember() {
        val s = _uiState.value
        val email = s.newEmail.trim()

        // Validation runs before any coroutine starts. Because email is trimmed first, an input of
        // only spaces counts as blank.
        if (email.isBlank() || s.newRoles.isEmpty()) {
            _uiState.value = s.copy(addError = "Enter an email and pick at least one role.")
            return
        }

        viewModelScope.launch {
            // Built from the snapshot s taken when addMember was called, not from the latest
            // state.
            _uiState.value = s.copy(isAdding = true, addError = null)
            try {
                // The random UUID is never shown. The member sets their own password through the
                // reset email sent below.
                val tempPassword = UUID.randomUUID().toString()
                // The account must come first because its uid keys the person record. If any later
                // step fails, control reaches the catch with the account already created.
                val uid = authRepository.createMemberAccount(email, tempPassword)
                val name = s.newName.trim()
                // A blank mobile is stored as null.
                val mobile = s.newMobile.trim().ifBlank { null }
                personRepository.createPerson(uid, email, name, mobile, s.newRoles.toList())
                // Kick off the invite email so they can set their own password.
                authRepository.sendPasswordResetEmail(email)

                // Resets the form to its defaults with the role set to {"engineer"}. The invite's
                // mobile is the trimmed string, which may be empty rather than null.
                _uiState.value = _uiState.value.copy(
                    showAddForm = false, newName = "", newEmail = "", newMobile = "",
                    newRoles = setOf("engineer"), isAdding = false,
                    inviteReady = InviteDetails(name = s.newName.trim(), email = email, mobile = s.newMobile.trim())
                )
                // Reloads so the new member appears in the sorted list.
                loadPeople()
            } catch (e: Exception) {
                // Every failure, whatever its cause, shows this same message.
                _uiState.value = _uiState.value.copy(
                    isAdding = false,
                    addError = "Couldn't add that member — check the email isn't already in use."
                )
            }
        }
    }

    // --- Editing ---

    fun startEdit(person: Person) {
        // Copies the person into the edit fields, turning a null name or mobile into "". It also
        // clears messages and the password field left over from an earlier edit.
        _uiState.value = _uiState.value.copy(
            editingId = person.id, editEmail = person.email, editName = person.name ?: "",
            editMobile = person.mobile ?: "", editRoles = person.roles.toSet(), editActive = person.active,
            errorMessage = null, resetSentMessage = null, passwordChangedMessage = null, newPassword = ""
        )
    }
    /**
     * Closes the editor but leaves the edit field values, which the next startEdit overwrites.
     */
    fun cancelEdit() { _uiState.value = _uiState.value.copy(editingId = null, errorMessage = null, resetSentMessage = null, newPassword = "", passwordChangedMessage = null) }

    fun setEditEmail(value: String) { _uiState.value = _uiState.value.copy(editEmail = value, errorMessage = null) }
    fun setEditName(value: String) { _uiState.value = _uiState.value.copy(editName = value) }
    fun setEditMobile(value: String) { _uiState.value = _uiState.value.copy(editMobile = value) }
    fun toggleEditRole(role: String) {
        val s = _uiState.value
        _uiState.value = s.copy(editRoles = if (s.editRoles.contains(role)) s.editRoles - role else s.editRoles + role)
    }
    fun setEditActive(active: Boolean) { _uiState.value = _uiState.value.copy(editActive = active) }

    fun saveEdit() {
        val s = _uiState.value
        // Does nothing when no person is being edited.
        val id = s.editingId ?: return
        val email = s.editEmail.trim()
        if (email.isBlank() || s.editRoles.isEmpty()) {
            _uiState.value = s.copy(errorMessage = "Email and at least one role are required.")
            return
        }
        viewModelScope.launch {
            _uiState.value = s.copy(isSavingEdit = true, errorMessage = null)
            try {
                personRepository.updatePerson(
                    id, email, s.editName.trim(),
                    s.editMobile.trim().ifBlank { null },
                    s.editRoles.toList(), s.editActive
                )
                // Setting editingId to null closes the editor, then the list reloads with the
                // saved values.
                _uiState.value = _uiState.value.copy(editingId = null, isSavingEdit = false)
                loadPeople()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isSavingEdit = false, errorMessage = "Couldn't save those changes.")
            }
        }
    }

    fun sendPasswordReset() {
        // Uses the email field as currently typed, which may be an unsaved change, not the stored
        // address.
        val email = _uiState.value.editEmail.trim()
        if (email.isBlank()) return
        viewModelScope.launch {
            try {
                authRepository.sendPasswordResetEmail(email)
                _uiState.value = _uiState.value.copy(resetSentMessage = "Password reset email sent to $email.")
            } catch (e: Exception) {
                // Shares errorMessage with saveEdit and changeOwnPassword, so only the latest
                // failure is shown.
                _uiState.value = _uiState.value.copy(errorMessage = "Couldn't send the reset email.")
            }
        }
    }

    // --- Change own password ---

    fun setNewPassword(value: String) { _uiState.value = _uiState.value.copy(newPassword = value, errorMessage = null) }

    fun changeOwnPassword() {
        val s = _uiState.value
        // The length counts the raw input, spaces included, because the password is never trimmed.
        if (s.newPassword.length < 6) {
            _uiState.value = s.copy(errorMessage = "Password must be at least 6 characters.")
            return
        }
        viewModelScope.launch {
            _uiState.value = s.copy(isChangingPassword = true, errorMessage = null)
            try {
                // Changes the signed-in user's password, whichever person is open in the editor.
                authRepository.updatePassword(s.newPassword)
                _uiState.value = _uiState.value.copy(newPassword = "", isChangingPassword = false, passwordChangedMessage = "Password changed.")
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    isChangingPassword = false,
                    errorMessage = "Couldn't change your password — sign out and back in, then try again."
                )
            }
        }
    }
}
