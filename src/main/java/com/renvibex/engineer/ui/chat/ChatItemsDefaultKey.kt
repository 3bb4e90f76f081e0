package com.renvibex.engineer.ui.chat

/**
 * Gives null for every item, so no item has a stable key.
 */
internal object ChatItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
