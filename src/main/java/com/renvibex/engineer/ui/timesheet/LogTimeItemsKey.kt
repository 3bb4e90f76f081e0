package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** LazyList item key by index: applies the item key function to the item at that index. */
@Composable
internal fun rememberLogTimeItemsKey(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? =
    remember(key, items) { LogTimeItemsKey(key, items) }

private class LogTimeItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must address the captured list; outside 0 until items.size, items[index] throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
