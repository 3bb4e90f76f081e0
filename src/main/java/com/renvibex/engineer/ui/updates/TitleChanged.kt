/*
 * Forwards each edited title unchanged to the view model's setTitle.
 */
package com.renvibex.engineer.ui.updates

internal class TitleChanged(private val receiver: CommunityUpdatesViewModel) : (String) -> Unit {
    override fun invoke(value: String) = receiver.setTitle(value)
}
