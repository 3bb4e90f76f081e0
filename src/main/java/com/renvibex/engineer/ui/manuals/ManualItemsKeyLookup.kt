package com.renvibex.engineer.ui.manuals

internal class ManualItemsKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        // An index outside the list's bounds throws IndexOutOfBoundsException.
        return key(items.get(p1))
    }
}
