package com.renvibex.engineer.ui.updates

// Default per-item lookup for lazy list items: always yields no value.
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * The parameter is ignored, so every input, null included, yields null.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
