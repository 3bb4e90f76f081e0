/*
 * Adapts TeamViewModel.changeOwnPassword into a no-argument callback that forwards each call.
 */
package com.renvibex.engineer.ui.team

internal class ChangeOwnPasswordRef(
    private val receiver: TeamViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.changeOwnPassword()
    }
}
