/*
 * Passes each video URL string it receives straight to the view model's setVideoUrl.
 */
package com.renvibex.engineer.ui.manuals

internal class ManualComposerSetVideoUrl(
    private val viewModel: TrainingManualsViewModel
) : (String) -> Unit {
    override fun invoke(videoUrl: String) {
        viewModel.setVideoUrl(videoUrl)
    }
}
