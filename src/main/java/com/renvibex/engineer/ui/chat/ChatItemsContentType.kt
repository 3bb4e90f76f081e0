/*
 * Turns a per-message content-type function into the index-based form by reading items[index].
 */
package com.renvibex.engineer.ui.chat

import com.renvibex.engineer.data.model.ChatMessage

internal class ChatItemsContentType(
    val contentType: (ChatMessage) -> Any?,
    val items: List<ChatMessage>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
