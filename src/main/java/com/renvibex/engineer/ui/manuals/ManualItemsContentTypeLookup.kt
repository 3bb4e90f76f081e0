package com.renvibex.engineer.ui.manuals

internal class ManualItemsContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        // Looks up the element at this position and applies contentType to it.
        return contentType(items.get(p1))
    }
}
