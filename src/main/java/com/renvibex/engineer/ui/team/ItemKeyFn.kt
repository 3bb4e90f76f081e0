/*
 * Turns an item key function into one taking a list index, applied to items[index].
 */
package com.renvibex.engineer.ui.team

class ItemKeyFn(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
