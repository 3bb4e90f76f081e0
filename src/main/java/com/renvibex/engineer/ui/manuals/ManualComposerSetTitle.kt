/*
 * Passes each title string it receives straight to the view model's setTitle.
 */
package com.renvibex.engineer.ui.manuals

internal class ManualComposerSetTitle(
    private val viewModel: TrainingManualsViewModel
) : (String) -> Unit {
    override fun invoke(title: String) {
        viewModel.setTitle(title)
    }
}
