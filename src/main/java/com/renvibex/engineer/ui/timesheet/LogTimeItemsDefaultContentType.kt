package com.renvibex.engineer.ui.timesheet

/** Default content type for LazyList items: no type for any item. */
internal val logTimeItemsDefaultContentType: (Any?) -> Any? = LogTimeItemsDefaultContentType

/**
 * A single object, so every caller shares one identical function instance.
 */
private object LogTimeItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
