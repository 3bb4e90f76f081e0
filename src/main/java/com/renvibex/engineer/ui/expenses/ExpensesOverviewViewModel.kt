/*
 * Loads every expense for the current user through the timesheet repository and publishes the
 * result as a read-only state flow. Loading starts at construction and repeats on each later call
 * to load, which copies the shared state.
 */
package com.renvibex.engineer.ui.expenses

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.TimesheetRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for overall expenses overview: loads all expenses of the engineer.
 */
class ExpensesOverviewViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val timesheetRepository: TimesheetRepository = TimesheetRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ExpensesOverviewUiState())
    val uiState: StateFlow<ExpensesOverviewUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        // With no current user id, nothing is launched, so isLoading keeps its initial true.
        val uid = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            // On a reload the flag was left false, so it is set again; the old list and error stay
            // meanwhile.
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val expenses = timesheetRepository.getAllExpenses(uid)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    expenses = expenses,
                    error = null,
                )
            } catch (_: Exception) {
                // On failure the previous list is kept; the loading flag is cleared and the error shown.
                _uiState.value = _uiState.value.copy(isLoading = false, error = "Couldn't load your expenses.")
            }
        }
    }
}
