/*
 * Draws one chat row by taking the message at index and comparing its sender with the view model's
 * current user. It allows deletion for the sender or when state marks the user as admin.
 */
package com.renvibex.engineer.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.renvibex.engineer.data.model.ChatMessage

/** Shows the message at [index]; own messages, or any message for admins, can be deleted. */
@Composable
internal fun ChatItemsContent(
    items: List<ChatMessage>,
    index: Int,
    viewModel: ChatConversationViewModel,
    stateDelegate: State<ChatConversationUiState>
) {
    val message = items[index]
    val isOwnMessage = message.senderId == viewModel.currentUid
    val canDelete = isOwnMessage || stateDelegate.value.isAdmin
    // The delete lambda is rebuilt only when the view model or the message changes.
    val onDelete = remember(viewModel, message) {
        { viewModel.deleteMessage(message.id) }
    }
    MessageBubble(
        message,
        isOwnMessage,
        canDelete,
        onDelete
    )
}
