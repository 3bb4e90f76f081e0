/*
 * Renders the chat channel list as one scrolling column driven by the view model's uiState flow: a
 * header, a toggle button, an optional creation form, then either an empty-state card or one
 * ChannelRow per channel. Every user action goes back to the view model (toggling the form,
 * editing fields, creating), and the screen only redraws from the state it collects. Opening a
 * channel is left to the caller through onOpenChannel, which both a tapped row and the create
 * button use. ChannelRow is a stateless card showing a channel's name and, when present, its
 * description.
 */
package com.renvibex.engineer.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.data.model.ChatChannel
import com.renvibex.engineer.ui.components.EmptyState
import com.renvibex.engineer.ui.components.ScreenHeader
import com.renvibex.engineer.ui.components.SectionCard

/**
 * Chat home: lists the user's chat channels and lets them create a new one,
 * which makes them its admin.
 */
@Composable
fun ChatChannelListScreen(
    onOpenChannel: (ChatChannel) -> Unit,
    viewModel: ChatChannelListViewModel = viewModel()
) {
    // Collecting the flow as state means each read of uiState below recomposes the list whenever
    // the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { ScreenHeader("Chat", "Your groups") }
        item { HorizontalDivider() }
        // One button both opens and closes the form, and its icon and label both follow
        // showNewChannelForm, so they always match whether the form is shown.
        item {
            OutlinedButton(
                onClick = viewModel::toggleNewChannelForm,
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(if (uiState.showNewChannelForm) Icons.Default.Close else Icons.Default.Add, contentDescription = null)
                Text(if (uiState.showNewChannelForm) " Cancel" else " New Chat Group")
            }
        }
        // The form is added as a list item only while showNewChannelForm is true, and its fields
        // read from uiState rather than local state, so the text shown is whatever the view model
        // last stored.
        if (uiState.showNewChannelForm) {
            item {
                SectionCard {
                    OutlinedTextField(
                        value = uiState.newChannelName,
                        onValueChange = viewModel::setNewChannelName,
                        label = { Text("Group name *") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = uiState.newChannelDescription,
                        onValueChange = viewModel::setNewChannelDescription,
                        label = { Text("Description (optional)") },
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                    )
                    Text(
                        "You'll be this group's admin — you can add or remove members afterwards.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(top = 8.dp)
                    )
                    // The callback is passed into createChannel rather than called here, so the
                    // view model decides when to open the channel.
                    Button(
                        onClick = { viewModel.createChannel(onOpenChannel) },
                        enabled = !uiState.isCreating && uiState.newChannelName.isNotBlank(),
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
                    ) {
                        Text(if (uiState.isCreating) "Creating…" else "Create & Open")
                    }
                }
            }
        }
        // Exactly one of the empty-state card or the channel rows is emitted, so an empty list
        // still shows guidance below the form.
        if (uiState.channels.isEmpty()) {
            item { EmptyState("No chat groups yet", Icons.AutoMirrored.Filled.Chat, "Create one above, or wait to be added to a group") }
        } else {
            // Each row's click lambda captures its own channel, so a tap reports that exact
            // channel to the caller.
            items(uiState.channels) { channel ->
                ChannelRow(channel = channel, onClick = { onOpenChannel(channel) })
            }
        }
    }
}

@Composable
fun ChannelRow(channel: ChatChannel, onClick: () -> Unit) {
    // The clickable modifier sits on the whole card, so a tap anywhere on it counts, not just on
    // the text.
    SectionCard(modifier = Modifier.clickable(onClick = onClick)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Tag, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            Column {
                Text(channel.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // isNullOrBlank skips null, empty and whitespace-only descriptions, leaving a
                // name-only row; inside the block, description is passed to Text as a String.
                if (!channel.description.isNullOrBlank()) {
                    Text(
                        channel.description,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}
