package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * LazyList content type by index: groups rows by type so Compose reuses
 * subcompositions within a type.
 */
@Composable
internal fun rememberLogTimeItemsContentType(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? = remember(contentType, items) { LogTimeItemsContentType(contentType, items) }

/**
 * Reads the list captured at remember time; keying on items rebuilds this when the list is
 * replaced.
 */
private class LogTimeItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
