/*
 * Drives a screen for logging one day of work for the signed-in user: job entries with clock-in
 * and clock-out times, free-text notes for the day, and expenses that carry a receipt photo. Each
 * public action that touches the repository first reads the current user id and returns silently
 * when there is none, then launches a coroutine in viewModelScope that calls TimesheetRepository.
 * Results are written as a new copy of LogTimeUiState into one MutableStateFlow, exposed read-only
 * as uiState. Construction loads today and the recent-days list. Job changes refresh recent days
 * afterwards, and expense saves reload the selected day's expense list.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.Timestamp
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.TimesheetRepository
import com.renvibex.engineer.data.model.Expense
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LogTimeViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val timesheetRepository: TimesheetRepository = TimesheetRepository()
) : ViewModel() {

    /**
     * Every update replaces the whole state with a copy, so the UI always observes one consistent
     * snapshot.
     */
    private val _uiState = MutableStateFlow(LogTimeUiState())
    val uiState: StateFlow<LogTimeUiState> = _uiState.asStateFlow()

    init {
        loadDate(LocalDate.now())
        loadRecentDays()
    }

    /**
     * Null when nobody is signed in, which makes the calling actions do nothing.
     */
    private fun engineerId() = authRepository.getCurrentUserId()

    private fun dateKey(date: LocalDate): String = date.format(DateTimeFormatter.ISO_LOCAL_DATE)

    /**
     * Expenses are looked up by this composite id rather than by date: for engineer "e1" it is
     * "e1_" followed by the ISO date key.
     */
    private fun dayDocId(engineerId: String, date: LocalDate) =
        "${engineerId}_${dateKey(date)}"

    fun loadDate(date: LocalDate) {
        val engineerId = engineerId() ?: return
        viewModelScope.launch {
            // Switching dates clears the saved message and any expense form or edit in progress,
            // so they do not carry over to another day; entries and notes stay until the load
            // below finishes.
            _uiState.value = _uiState.value.copy(
                selectedDate = date,
                isLoading = true,
                savedMessage = null,
                expenseAmount = "",
                expenseDescription = "",
                expensePhotoBase64 = null,
                editingExpenseId = null
            )
            try {
                var dayDoc = timesheetRepository.getDay(engineerId, dateKey(date))
                // Comparing with true turns a missing document or list into false.
                val hasOpen = dayDoc?.jobEntries?.any { it.clockOutTime == null } == true
                // Past days still holding open entries are reconciled and reloaded
                if (hasOpen && date.isBefore(LocalDate.now())) {
                    timesheetRepository.reconcileJobEntries(engineerId, dateKey(date))
                    dayDoc = timesheetRepository.getDay(engineerId, dateKey(date))
                }
                // A day with no document shows as no entries and empty notes.
                val entries = dayDoc?.jobEntries ?: emptyList()
                val notes = dayDoc?.notes ?: ""
                _uiState.value = _uiState.value.copy(
                    jobEntries = entries,
                    notes = notes,
                    isLoading = false
                )
            } catch (e: Exception) {
                // On failure, the entries and notes already in state are left as they were, while
                // selectedDate already holds the new date.
                _uiState.value = _uiState.value.copy(error = "Couldn't load that date.", isLoading = false)
            }
            // Runs after the try/catch, so expenses are fetched even when the day itself failed to
            // load.
            loadExpenses(dayDocId(engineerId, date))
        }
    }

    fun loadRecentDays() {
        val engineerId = engineerId() ?: return
        viewModelScope.launch {
            try {
                val days = timesheetRepository.getRecentDays(engineerId)
                _uiState.value = _uiState.value.copy(recentDays = days)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = "Couldn't load recent entries.")
            }
        }
    }

    fun setNotes(notes: String) {
        _uiState.value = _uiState.value.copy(notes = notes)
    }

    fun saveNotes() {
        val engineerId = engineerId() ?: return
        // The date and notes are captured at call time, so the save uses exactly what was on
        // screen when it was requested.
        val state = _uiState.value
        viewModelScope.launch {
            _uiState.value = state.copy(isSaving = true, error = null, savedMessage = null)
            try {
                timesheetRepository.saveNotes(
                    engineerId = engineerId,
                    date = dateKey(state.selectedDate),
                    notes = state.notes.ifBlank { null }
                )
                // Builds on the current state rather than the snapshot, so field changes made
                // during the save are kept.
                _uiState.value = _uiState.value.copy(isSaving = false, savedMessage = "Saved")
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    error = "Couldn't save. Check your connection.",
                    isSaving = false
                )
            }
        }
    }

    fun setNewJobSiteName(value: String) {
        _uiState.value = _uiState.value.copy(newJobSiteName = value)
    }

    fun addJob() {
        val engineerId = engineerId() ?: return
        val state = _uiState.value
        val siteName = state.newJobSiteName.trim()
        // A blank or whitespace-only site name is ignored with no error shown.
        if (siteName.isBlank()) return
        viewModelScope.launch {
            _uiState.value = state.copy(isAddingJob = true, error = null)
            try {
                // The repository returns the day's full entry list, which replaces the local one
                // instead of being merged.
                val updatedEntries = timesheetRepository.addJobEntry(
                    engineerId = engineerId,
                    date = dateKey(state.selectedDate),
                    siteNo = siteName
                )
                _uiState.value = _uiState.value.copy(
                    jobEntries = updatedEntries,
                    newJobSiteName = "",
                    isAddingJob = false
                )
                // Refreshed so the recent-days list reflects the added entry.
                loadRecentDays()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = "Couldn't add that job.", isAddingJob = false)
            }
        }
    }

    fun editJobTime(jobId: String, isClockIn: Boolean, hour: Int, minute: Int) {
        val engineerId = engineerId() ?: return
        val state = _uiState.value
        // The chosen hour and minute are placed on the selected date in the device's time zone.
        // Picking 9 and 30 gives 09:30 local time on that date, stored as whole epoch seconds with
        // zero nanoseconds.
        val localDateTime = state.selectedDate.atTime(LocalTime.of(hour, minute))
        val zonedDateTime = localDateTime.atZone(ZoneId.systemDefault())
        val newTimestamp = Timestamp(zonedDateTime.toInstant().epochSecond, 0)
        viewModelScope.launch {
            _uiState.value = state.copy(isSaving = true, error = null)
            try {
                timesheetRepository.updateJobEntryTime(
                    engineerId = engineerId,
                    date = dateKey(state.selectedDate),
                    jobId = jobId,
                    isClockIn = isClockIn,
                    newTime = newTimestamp
                )
                val dayDoc = timesheetRepository.getDay(engineerId, dateKey(state.selectedDate))
                // If the day document cannot be found after the update, the entries already shown
                // are kept.
                val entries = dayDoc?.jobEntries ?: state.jobEntries
                _uiState.value = _uiState.value.copy(jobEntries = entries, isSaving = false)
                loadRecentDays()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = "Couldn't update that time.", isSaving = false)
            }
        }
    }

    /**
     * Takes the composite day document id from dayDocId, not a plain date.
     */
    fun loadExpenses(dayDocId: String) {
        viewModelScope.launch {
            try {
                val list = timesheetRepository.getExpensesForDate(dayDocId)
                _uiState.value = _uiState.value.copy(expenses = list)
            } catch (_: Exception) {
                // The previous day's expenses are cleared rather than shown under this date.
                _uiState.value = _uiState.value.copy(expenses = emptyList(), error = "Couldn't load expenses.")
            }
        }
    }

    fun setExpenseAmount(value: String) {
        _uiState.value = _uiState.value.copy(expenseAmount = value)
    }

    fun setExpenseDescription(value: String) {
        _uiState.value = _uiState.value.copy(expenseDescription = value)
    }

    /**
     * Raised while a receipt photo is being prepared; setExpensePhoto lowers it again, including
     * when it is given null.
     */
    fun setExpensePhotoBusy() {
        _uiState.value = _uiState.value.copy(expensePhotoBusy = true)
    }

    fun setExpensePhoto(base64: String?) {
        _uiState.value = _uiState.value.copy(expensePhotoBase64 = base64, expensePhotoBusy = false)
    }

    fun startEditExpense(expense: Expense) {
        // Amount is shown via Double.toString, so 12.0 appears as "12.0". Only the first receipt
        // photo is loaded into the form.
        _uiState.value = _uiState.value.copy(
            expenseAmount = expense.amount.toString(),
            expenseDescription = expense.description,
            expensePhotoBase64 = expense.receiptPhotos.firstOrNull(),
            editingExpenseId = expense.id
        )
    }

    fun clearSavedMessage() {
        _uiState.value = _uiState.value.copy(savedMessage = null)
    }

    fun cancelEditExpense() {
        _uiState.value = _uiState.value.copy(
            expenseAmount = "",
            expenseDescription = "",
            expensePhotoBase64 = null,
            editingExpenseId = null
        )
    }

    fun addExpense() {
        val engineerId = engineerId() ?: return
        val state = _uiState.value
        // An amount that does not parse as a number returns without any message.
        val amount = state.expenseAmount.toDoubleOrNull() ?: return
        val photo = state.expensePhotoBase64
        // Saving needs a positive amount, a non-blank description and a photo; for example "0" or
        // "-3" is rejected here.
        if (amount <= 0 || state.expenseDescription.isBlank() || photo == null) return
        viewModelScope.launch {
            _uiState.value = state.copy(isSavingExpense = true, error = null)
            try {
                val dayDocId = dayDocId(engineerId, state.selectedDate)
                val editId = state.editingExpenseId
                // A set editingExpenseId selects an update of that expense; the update call passes
                // no engineer, day id or date, while a new expense is tied to the selected day.
                if (editId != null) {
                    timesheetRepository.updateExpense(
                        expenseId = editId,
                        amount = amount,
                        description = state.expenseDescription.trim(),
                        photo = photo
                    )
                } else {
                    timesheetRepository.addExpense(
                        engineerId = engineerId,
                        dayDocId = dayDocId,
                        date = dateKey(state.selectedDate),
                        amount = amount,
                        description = state.expenseDescription.trim(),
                        photo = photo
                    )
                }
                // Success clears the form and leaves edit mode, so the next save creates a new
                // expense.
                _uiState.value = _uiState.value.copy(
                    expenseAmount = "",
                    expenseDescription = "",
                    expensePhotoBase64 = null,
                    isSavingExpense = false,
                    editingExpenseId = null
                )
                // Reloads the list so the added or changed expense appears.
                loadExpenses(dayDocId)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = "Couldn't save expense.", isSavingExpense = false)
            }
        }
    }
}
