/*
 * Calls the view model's submit each time this no-argument callback runs.
 */
package com.renvibex.engineer.ui.updates

internal class SubmitClicked(private val receiver: CommunityUpdatesViewModel) : () -> Unit {
    override fun invoke() = receiver.submit()
}
