/*
 * Adapts TeamViewModel.addMember into a no-argument callback that forwards each call.
 */
package com.renvibex.engineer.ui.team

internal class AddMemberRef(
    private val receiver: TeamViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.addMember()
    }
}
