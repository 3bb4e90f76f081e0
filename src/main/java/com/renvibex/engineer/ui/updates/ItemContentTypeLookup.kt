/*
 * Adapts a per-post content-type function into an index-based lookup over a fixed post list.
 */
package com.renvibex.engineer.ui.updates

import com.renvibex.engineer.data.model.NewsPost

internal class ItemContentTypeLookup(
    private val contentType: (NewsPost) -> Any?,
    private val items: List<NewsPost>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
