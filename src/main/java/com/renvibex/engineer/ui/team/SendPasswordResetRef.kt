/*
 * Adapts TeamViewModel.sendPasswordReset into a no-argument callback that forwards each call.
 */
package com.renvibex.engineer.ui.team

internal class SendPasswordResetRef(
    private val receiver: TeamViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.sendPasswordReset()
    }
}
