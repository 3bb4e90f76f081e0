/*
 * Adapts TeamViewModel.setNewName into a String callback that passes each value straight through.
 */
package com.renvibex.engineer.ui.team

internal class SetNewNameRef(private val receiver: TeamViewModel) : (String) -> Unit {
    override fun invoke(name: String) = receiver.setNewName(name)
}
