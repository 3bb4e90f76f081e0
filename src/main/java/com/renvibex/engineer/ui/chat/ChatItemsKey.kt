/*
 * Turns a per-message key function into an index lookup over items.
 */
package com.renvibex.engineer.ui.chat

import com.renvibex.engineer.data.model.ChatMessage

internal class ChatItemsKey(
    val key: (ChatMessage) -> Any,
    val items: List<ChatMessage>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
