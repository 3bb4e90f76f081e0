/*
 * Renders the expense at a lazy-list index as a row, with an edit callback and an editing flag
 * drawn from the shared UI state.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.renvibex.engineer.data.model.Expense

internal class LogTimeExpenseItem(
    private val items: List<Expense>,
    private val viewModel: LogTimeViewModel,
    private val stateDelegate: State<LogTimeUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val expense = items[index]
        ExpenseRow(
            expense = expense,
            onEditResubmit = rememberLogTimeStartEditExpenseAction(viewModel, expense),
            isEditing = stateDelegate.value.editingExpenseId == expense.id,
        )
    }
}
