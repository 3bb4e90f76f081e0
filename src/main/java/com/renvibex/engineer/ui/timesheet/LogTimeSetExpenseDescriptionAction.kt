/*
 * Gives composables a String callback that hands the description text as is to
 * setExpenseDescription on the view model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Reused across recompositions; a different viewModel gets a new instance.
 */
@Composable
internal fun rememberLogTimeSetExpenseDescriptionAction(
    viewModel: LogTimeViewModel,
): (String) -> Unit =
    remember(viewModel) { LogTimeSetExpenseDescriptionAction(viewModel) }

private class LogTimeSetExpenseDescriptionAction(
    private val viewModel: LogTimeViewModel,
) : (String) -> Unit {
    override fun invoke(description: String) = viewModel.setExpenseDescription(description)
}
