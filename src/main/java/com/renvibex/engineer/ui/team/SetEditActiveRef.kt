/*
 * Adapts TeamViewModel.setEditActive into a Boolean callback that passes each value straight
 * through.
 */
package com.renvibex.engineer.ui.team

internal class SetEditActiveRef(
    private val receiver: TeamViewModel,
) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) {
        receiver.setEditActive(active)
    }
}
