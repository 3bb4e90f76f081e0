/*
 * Passes each category string it receives straight to the view model's setCategory.
 */
package com.renvibex.engineer.ui.manuals

internal class ManualComposerSetCategory(
    private val viewModel: TrainingManualsViewModel
) : (String) -> Unit {
    override fun invoke(category: String) {
        viewModel.setCategory(category)
    }
}
