/*
 * Loads the signed-in engineer's recent timesheet days, all expenses and profile, and exposes them
 * to the UI as one state flow. Loading starts once on creation and can be rerun through load(). A
 * successful run replaces the whole state, while a failure keeps the earlier data.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.TimesheetRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TimesheetSummaryViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val timesheetRepository: TimesheetRepository = TimesheetRepository(),
    private val personRepository: PersonRepository = PersonRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(TimesheetSummaryUiState())
    val uiState: StateFlow<TimesheetSummaryUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        // With no current user id, load returns before launching anything, so the state stays
        // unchanged and isLoading is never set.
        val engineerId = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                // The three calls run one after another in this coroutine, and a failure in any of
                // them skips the rest and goes to the catch.
                val days = timesheetRepository.getRecentDays(engineerId, 7L)
                val allExpenses = timesheetRepository.getAllExpenses(engineerId)
                val person = personRepository.getPerson(engineerId)
                // Builds a fresh state instead of copying, which also clears any earlier error.
                // The name falls back from name to email to empty text.
                _uiState.value = TimesheetSummaryUiState(
                    recentDays = days,
                    expenses = allExpenses,
                    totalExpenses = allExpenses.sumOf { it.amount },
                    engineerName = person?.name ?: person?.email ?: "",
                    isLoading = false
                )
            } catch (e: Exception) {
                // Keeps the previous days and totals; the loading flag is cleared and the error shown.
                _uiState.value = _uiState.value.copy(isLoading = false, error = "Couldn't load your timesheet.")
            }
        }
    }
}
