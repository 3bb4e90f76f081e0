/*
 * Binds one person to TeamViewModel.startEdit, so a click needs no arguments to start editing that
 * person.
 */
package com.renvibex.engineer.ui.team

import com.renvibex.engineer.data.model.Person

internal class StartEditAction(
    private val viewModel: TeamViewModel,
    private val person: Person,
) : () -> Unit {
    override fun invoke() {
        viewModel.startEdit(person)
    }
}
