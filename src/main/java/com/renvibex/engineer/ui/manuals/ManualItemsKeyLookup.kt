/*
 * Gives a lazy list the key for an index by passing the manual at that position to key.
 */
package com.renvibex.engineer.ui.manuals

import com.renvibex.engineer.data.model.TrainingManual

internal class ManualItemsKeyLookup(
    private val key: (TrainingManual) -> Any,
    private val items: List<TrainingManual>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
