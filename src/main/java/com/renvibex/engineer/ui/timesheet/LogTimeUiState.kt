/*
 * Holds, in one value, a screen's state for logging a day's job entries, notes and expenses;
 * defaults describe a screen still loading with nothing entered or saved.
 */
package com.renvibex.engineer.ui.timesheet

import com.renvibex.engineer.data.model.Expense
import com.renvibex.engineer.data.model.JobEntry
import com.renvibex.engineer.data.model.TimesheetDay
import java.time.LocalDate

/**
 * selectedDate defaults to the system-clock date at construction, while copy() carries the
 * existing date forward unchanged.
 */
data class LogTimeUiState(
    val selectedDate: LocalDate = LocalDate.now(),
    val jobEntries: List<JobEntry> = emptyList(),
    val newJobSiteName: String = "",
    val isAddingJob: Boolean = false,
    val notes: String = "",
    val recentDays: List<TimesheetDay> = emptyList(),
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val error: String? = null,
    val savedMessage: String? = null,
    // Expenses
    val expenses: List<Expense> = emptyList(),
    val expenseAmount: String = "",
    val expenseDescription: String = "",
    val expensePhotoBase64: String? = null,
    val expensePhotoBusy: Boolean = false,
    val isSavingExpense: Boolean = false,
    val editingExpenseId: String? = null,
)
