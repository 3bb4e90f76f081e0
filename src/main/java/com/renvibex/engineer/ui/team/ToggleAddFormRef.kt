/*
 * Adapts TeamViewModel.toggleAddForm into a no-argument callback that forwards each call.
 */
package com.renvibex.engineer.ui.team

internal class ToggleAddFormRef(
    private val receiver: TeamViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.toggleAddForm()
    }
}
