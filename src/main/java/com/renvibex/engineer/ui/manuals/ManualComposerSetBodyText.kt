/*
 * Passes each body text value it receives straight to the view model's setBodyText.
 */
package com.renvibex.engineer.ui.manuals

internal class ManualComposerSetBodyText(
    private val viewModel: TrainingManualsViewModel
) : (String) -> Unit {
    override fun invoke(bodyText: String) {
        viewModel.setBodyText(bodyText)
    }
}
