/*
 * Turns a per-post key function into an index-based one by looking the post up in items.
 */
package com.renvibex.engineer.ui.updates

import com.renvibex.engineer.data.model.NewsPost

internal class ItemKeyLookup(
    private val key: (NewsPost) -> Any?,
    private val items: List<NewsPost>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
