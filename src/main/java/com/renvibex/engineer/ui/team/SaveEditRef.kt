/*
 * Adapts TeamViewModel.saveEdit into a no-argument callback that forwards each call.
 */
package com.renvibex.engineer.ui.team

internal class SaveEditRef(
    private val receiver: TeamViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.saveEdit()
    }
}
