/*
 * Draws one lazy list row for the person at an index. If that person's id matches editingId, the
 * row shows the edit form; otherwise it shows a PersonRow. Both checks read the State holder's
 * value during composition, so a change in editingId or currentIsOwner changes what the row shows.
 */
package com.renvibex.engineer.ui.team

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.renvibex.engineer.data.model.Person

/**
 * Renders one lazy list row, the person at the given index of items.
 */
class PersonItemContent(
    private val items: List<Person>,
    private val viewModel: TeamViewModel,
    private val state: State<TeamUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val person = items[index]
        if (state.value.editingId == person.id) {
            EditMemberForm(
                state = state.value,
                model = viewModel,
            )
        } else {
            PersonRow(
                person = person,
                // Only owners may edit rows of other owners.
                onClick = if (state.value.currentIsOwner || !person.roles.contains("owner")) {
                    // Keying remember on viewModel and person keeps the same click callback across
                    // recompositions until either one changes.
                    remember(viewModel, person) {
                        StartEditAction(
                            viewModel = viewModel,
                            person = person,
                        )
                    }
                } else {
                    null
                },
            )
        }
    }
}
