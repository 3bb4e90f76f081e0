/*
 * Holds the chat list's fixed texts as composable lambdas in an object, so each lambda is built
 * once when the object is first used and every caller gets the same instance.
 */
package com.renvibex.engineer.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed text composables used by the chat channel list screen.
 */
internal object ChatChannelListScreenSingletons {

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content, and
     * the typography is read from the current MaterialTheme when it composes.
     */
    val chatTitle: @Composable LazyItemScope.() -> Unit = {
        Text("Chat", style = MaterialTheme.typography.headlineSmall)
    }

    val privateGroupsNote: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Private group chats — only members you add can see a group. " +
                    "Office staff never have access.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * This has no receiver, so it fits a plain composable slot such as a text field's label.
     */
    val groupNameLabel: @Composable () -> Unit = { Text("Group name") }

    val descriptionLabel: @Composable () -> Unit = { Text("Description (optional)") }

    val emptyStateText: @Composable LazyItemScope.() -> Unit = {
        Text(
            "No chat groups yet — create one to get started.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
