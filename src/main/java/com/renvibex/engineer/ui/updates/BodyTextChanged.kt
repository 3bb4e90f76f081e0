/*
 * Forwards each edited body text unchanged to the view model's setBodyText.
 */
package com.renvibex.engineer.ui.updates

internal class BodyTextChanged(private val receiver: CommunityUpdatesViewModel) : (String) -> Unit {
    override fun invoke(value: String) = receiver.setBodyText(value)
}
