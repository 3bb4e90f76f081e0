package com.renvibex.engineer.ui.team

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.TimesheetRepository
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TeamTimesheetsViewModel(
    private val personRepository: PersonRepository = PersonRepository(),
    private val timesheetRepository: TimesheetRepository = TimesheetRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(TeamTimesheetsUiState())
    val uiState: StateFlow<TeamTimesheetsUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            try {
                // This week's expected days: Monday up to today, weekdays only, as yyyy-MM-dd.
                val today = LocalDate.now()
                val expected = generateSequence(today.with(DayOfWeek.MONDAY)) { it.plusDays(1) }
                    .takeWhile { !it.isAfter(today) }
                    .filter { it.dayOfWeek != DayOfWeek.SATURDAY && it.dayOfWeek != DayOfWeek.SUNDAY }
                    .map { it.toString() }
                    .toList()
                // Only active people with the "engineer" role are listed.
                val engineers = personRepository.getAllPeople().filter { it.active && "engineer" in it.roles }
                val statuses = engineers.map { person ->
                    // Monday to today is at most seven days, so the seven latest days cover this
                    // week; the first of them is the last logged date.
                    val days = timesheetRepository.getRecentDays(person.id, 7L)
                    val logged = days.map { it.date }.toSet()
                    EngineerTimesheetStatus(person, days.firstOrNull()?.date, expected.filter { it !in logged })
                }
                _uiState.value = TeamTimesheetsUiState(statuses = statuses, isLoading = false)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = "Couldn't load team timesheets.")
            }
        }
    }
}
