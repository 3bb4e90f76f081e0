/*
 * Forwards each edited video URL unchanged to the view model's setVideoUrl.
 */
package com.renvibex.engineer.ui.updates

internal class VideoUrlChanged(private val receiver: CommunityUpdatesViewModel) : (String) -> Unit {
    override fun invoke(value: String) = receiver.setVideoUrl(value)
}
