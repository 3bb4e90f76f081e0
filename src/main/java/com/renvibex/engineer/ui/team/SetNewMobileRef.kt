/*
 * Adapts TeamViewModel.setNewMobile into a String callback that passes each value straight
 * through.
 */
package com.renvibex.engineer.ui.team

internal class SetNewMobileRef(
    private val receiver: TeamViewModel,
) : (String) -> Unit {
    override fun invoke(mobile: String) {
        receiver.setNewMobile(mobile)
    }
}
