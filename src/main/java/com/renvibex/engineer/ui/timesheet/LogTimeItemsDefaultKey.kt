package com.renvibex.engineer.ui.timesheet

/** Default content type for LazyList items: no type for any item. */
internal val logTimeItemsDefaultKey: (Any?) -> Any? = LogTimeItemsDefaultKey

/**
 * A single object, so every caller shares one identical function instance.
 */
private object LogTimeItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
