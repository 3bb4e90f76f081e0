package com.renvibex.engineer.ui.manuals

// Default content type for the lazy list items: every item maps to null.
internal object ManualItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * The Nothing? return type means the only possible value is null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
