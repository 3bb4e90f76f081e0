/*
 * Turns an item content type function into one taking a list index, applied to items[index].
 */
package com.renvibex.engineer.ui.team

class ItemContentTypeFn(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
