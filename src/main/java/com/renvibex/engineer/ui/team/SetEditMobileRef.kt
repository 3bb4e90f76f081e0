/*
 * Adapts TeamViewModel.setEditMobile into a String callback that passes each value straight
 * through.
 */
package com.renvibex.engineer.ui.team

internal class SetEditMobileRef(
    private val receiver: TeamViewModel,
) : (String) -> Unit {
    override fun invoke(mobile: String) {
        receiver.setEditMobile(mobile)
    }
}
