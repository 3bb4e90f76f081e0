/*
 * Triggers the view model's submit each time it is invoked.
 */
package com.renvibex.engineer.ui.manuals

internal class ManualComposerSubmit(
    private val viewModel: TrainingManualsViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
