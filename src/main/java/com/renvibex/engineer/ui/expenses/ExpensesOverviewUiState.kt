/*
 * Holds the expenses screen's list, loading flag and error; starts out loading.
 */
package com.renvibex.engineer.ui.expenses

import com.renvibex.engineer.data.model.Expense

data class ExpensesOverviewUiState(
    val expenses: List<Expense> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
