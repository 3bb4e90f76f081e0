/*
 * Gives a lazy list the content type for an index by passing the manual at that position to
 * contentType.
 */
package com.renvibex.engineer.ui.manuals

import com.renvibex.engineer.data.model.TrainingManual

internal class ManualItemsContentTypeLookup(
    private val contentType: (TrainingManual) -> Any?,
    private val items: List<TrainingManual>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
