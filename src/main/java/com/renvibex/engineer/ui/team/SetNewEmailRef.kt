/*
 * Adapts TeamViewModel.setNewEmail into a String callback that passes each value straight through.
 */
package com.renvibex.engineer.ui.team

internal class SetNewEmailRef(
    private val receiver: TeamViewModel,
) : (String) -> Unit {
    override fun invoke(email: String) {
        receiver.setNewEmail(email)
    }
}
