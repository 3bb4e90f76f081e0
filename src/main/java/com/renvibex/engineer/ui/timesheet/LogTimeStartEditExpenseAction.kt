/*
 * Gives an expense row a no-argument callback that calls startEditExpense with that row's expense.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.renvibex.engineer.data.model.Expense

/**
 * Keyed on viewModel and expense, so a row given a non-equal expense gets a new callback rather
 * than a stale one.
 */
@Composable
internal fun rememberLogTimeStartEditExpenseAction(
    viewModel: LogTimeViewModel,
    expense: Expense,
): () -> Unit = remember(viewModel, expense) {
    LogTimeStartEditExpenseAction(viewModel, expense)
}

private class LogTimeStartEditExpenseAction(
    private val viewModel: LogTimeViewModel,
    private val expense: Expense,
) : () -> Unit {
    override fun invoke() = viewModel.startEditExpense(expense)
}
