/*
 * Animates the list to the last message, taking its index from the current size of the messages
 * list in state.
 */
package com.renvibex.engineer.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

internal suspend fun scrollToLatestMessage(listState: LazyListState, stateDelegate: State<ChatConversationUiState>) {
    val lastIndex = stateDelegate.value.messages.size - 1
    listState.animateScrollToItem(lastIndex)
}
