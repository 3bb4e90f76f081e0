/*
 * Renders one row of the manuals list: it takes the manual at the given index, decides whether the
 * current user may manage it, and shows a card with delete and select actions.
 */
package com.renvibex.engineer.ui.manuals

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.renvibex.engineer.data.model.TrainingManual

internal class ManualItemContent(
    private val items: List<TrainingManual>,
    private val viewModel: TrainingManualsViewModel,
    private val state: State<TrainingManualsUiState>,
    private val selectedManual: MutableState<TrainingManual?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, so it has to come from a list sized from these same
        // items.
        val manual: TrainingManual = items[index]
        // Either the screen-level owner flag or a creator match is enough; for example, isOwner
        // false with createdBy equal to currentUid still gives true.
        val isOwner = currentScreenState(state).isOwner || manual.createdBy == currentScreenState(state).currentUid
        ManualCard(
            manual = manual,
            isOwner = isOwner,
            onDelete = { viewModel.deleteManual(manual.id, manual.attachments) },
            onClick = { setSelectedManual(selectedManual, manual) },
        )
    }
}
