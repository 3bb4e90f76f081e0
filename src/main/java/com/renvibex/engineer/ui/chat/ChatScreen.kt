/*
 * Shows either a channel list or one conversation, chosen by a single remembered nullable channel:
 * picking a channel in the list stores it, and closing the conversation clears it back to null,
 * which returns to the list.
 */
package com.renvibex.engineer.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.renvibex.engineer.data.model.ChatChannel
import com.renvibex.engineer.ui.components.LogoWatermark

/**
 * Top-level Communications composable. Hosts either [ChatChannelListScreen]
 * (no channel selected) or [ChatConversationScreen] (channel selected) over
 * a centered logo watermark.
 */
@Composable
fun ChatScreen() {
    var selectedChannel by remember { mutableStateOf<ChatChannel?>(null) }
    // Copied to a local val because a delegated property cannot be smart-cast to non-null in the
    // check below.
    val channel = selectedChannel

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn first so it lies beneath whichever screen the Box stacks after it.
        LogoWatermark(
            modifier = Modifier
                .align(Alignment.Center),
        )

        if (channel != null) {
            ChatConversationScreen(
                channel,
                onClose = { selectedChannel = null },
            )
        } else {
            ChatChannelListScreen(onOpenChannel = { selectedChannel = it })
        }
    }
}
