/*
 * Adapts TeamViewModel.cancelEdit into a no-argument callback that forwards each call.
 */
package com.renvibex.engineer.ui.team

internal class CancelEditRef(
    private val receiver: TeamViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.cancelEdit()
    }
}
