/*
 * Adapts TeamViewModel.setEditEmail into a String callback that passes each value straight
 * through.
 */
package com.renvibex.engineer.ui.team

internal class SetEditEmailRef(
    private val receiver: TeamViewModel,
) : (String) -> Unit {
    override fun invoke(email: String) {
        receiver.setEditEmail(email)
    }
}
