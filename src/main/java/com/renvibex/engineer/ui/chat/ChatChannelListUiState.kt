/*
 * Immutable screen state for the chat channel list and its new-channel form.
 */
package com.renvibex.engineer.ui.chat

import com.renvibex.engineer.data.model.ChatChannel

data class ChatChannelListUiState(
    val channels: List<ChatChannel> = emptyList(),
    val showNewChannelForm: Boolean = false,
    val newChannelName: String = "",
    val newChannelDescription: String = "",
    val isCreating: Boolean = false
)
