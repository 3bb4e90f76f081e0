/*
 * Gives composables a no-argument callback that forwards to addExpense on the given view model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Keyed on viewModel, so recompositions reuse one callback and a new view model yields a new one.
 */
@Composable
internal fun rememberLogTimeAddExpenseAction(viewModel: LogTimeViewModel): () -> Unit =
    remember(viewModel) { LogTimeAddExpenseAction(viewModel) }

private class LogTimeAddExpenseAction(
    private val viewModel: LogTimeViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.addExpense()
}
