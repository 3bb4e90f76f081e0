/*
 * Gives composables a String callback that hands the amount text as is to setExpenseAmount on the
 * view model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Reused across recompositions until viewModel changes.
 */
@Composable
internal fun rememberLogTimeSetExpenseAmountAction(
    viewModel: LogTimeViewModel,
): (String) -> Unit = remember(viewModel) { LogTimeSetExpenseAmountAction(viewModel) }

private class LogTimeSetExpenseAmountAction(
    private val viewModel: LogTimeViewModel,
) : (String) -> Unit {
    override fun invoke(amount: String) = viewModel.setExpenseAmount(amount)
}
