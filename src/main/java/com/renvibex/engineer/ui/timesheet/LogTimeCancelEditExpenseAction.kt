/*
 * Gives composables a no-argument callback that forwards to cancelEditExpense on the given view
 * model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Remembered per viewModel, so recompositions reuse one instance.
 */
@Composable
internal fun rememberLogTimeCancelEditExpenseAction(viewModel: LogTimeViewModel): () -> Unit =
    remember(viewModel) { LogTimeCancelEditExpenseAction(viewModel) }

private class LogTimeCancelEditExpenseAction(
    private val viewModel: LogTimeViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.cancelEditExpense()
}
