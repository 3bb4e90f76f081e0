/*
 * Adapts TeamViewModel.setNewPassword into a String callback that passes each value straight
 * through.
 */
package com.renvibex.engineer.ui.team

internal class SetNewPasswordRef(
    private val receiver: TeamViewModel,
) : (String) -> Unit {
    override fun invoke(password: String) {
        receiver.setNewPassword(password)
    }
}
