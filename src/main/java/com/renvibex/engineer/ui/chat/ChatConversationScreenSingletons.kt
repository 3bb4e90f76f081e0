/*
 * Keeps the conversation screen's icons and placeholder as composable lambdas in an object, so
 * each is created once and passed to callers as the same instance. Each icon's contentDescription
 * is the text that accessibility services announce, so changing it changes what screen-reader
 * users hear. None of these lambdas holds state or takes parameters, and callers decide where they
 * appear.
 */
package com.renvibex.engineer.ui.chat

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pure-visual icon and placeholder composables for [ChatConversationScreen].
 */
internal object ChatConversationScreenSingletons {
    /**
     * AutoMirrored icons are flipped in right-to-left layouts, so the arrow points the reading
     * direction's way back.
     */
    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to chats")
    }
    val manageMembersIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Group, contentDescription = "Manage members")
    }
    /**
     * Plain Text with no style set, so it uses the text style of the slot it is placed in.
     */
    val messagePlaceholder: @Composable () -> Unit = {
        Text("Message…")
    }
    val sendIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
    }
    val removeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = "Remove")
    }
    val addIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.PersonAdd, contentDescription = "Add")
    }
    /**
     * In this object, only this icon fixes its own size and tint: 14dp and the theme's
     * onSurfaceVariant color, read when it composes.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Delete,
            contentDescription = "Delete message",
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
