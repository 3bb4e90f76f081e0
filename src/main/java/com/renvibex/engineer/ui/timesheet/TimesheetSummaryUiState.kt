/*
 * One value holding a summary view's days, expenses and load status.
 */
package com.renvibex.engineer.ui.timesheet

import com.renvibex.engineer.data.model.Expense
import com.renvibex.engineer.data.model.TimesheetDay

/**
 * totalExpenses is a separate field; nothing here derives it from expenses.
 */
data class TimesheetSummaryUiState(
    val recentDays: List<TimesheetDay> = emptyList(),
    val expenses: List<Expense> = emptyList(),
    val totalExpenses: Double = 0.0,
    val engineerName: String = "",
    val isLoading: Boolean = true,
    val error: String? = null,
)
