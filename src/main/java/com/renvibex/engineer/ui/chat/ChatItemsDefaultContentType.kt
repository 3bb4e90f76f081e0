package com.renvibex.engineer.ui.chat

/**
 * Gives null for every item, so no item has a content type of its own.
 */
internal object ChatItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
