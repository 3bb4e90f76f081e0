/*
 * Adapts TeamViewModel.setEditName into a String callback that passes each value straight through.
 */
package com.renvibex.engineer.ui.team

internal class SetEditNameRef(
    private val receiver: TeamViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) {
        receiver.setEditName(name)
    }
}
