package com.renvibex.engineer.ui.tracking

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.LocationTrackingRepository
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal const val KM_TO_MILES = 0.621371

/**
 * Holds the tracking screen's state.
 */
class TrackingViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val repository: LocationTrackingRepository = LocationTrackingRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(TrackingUiState())
    val uiState: StateFlow<TrackingUiState> = _uiState.asStateFlow()

    private var pollingJob: Job? = null

    /**
     * Load a single day's visits and travel, swapping which date is on
     * screen. Re-selecting the date already shown is a no-op. Polling is
     * only restarted when the selected day is today and we're currently
     * tracking; any other day stops the polling loop.
     */
    fun loadDate(date: LocalDate) {
        val current = _uiState.value
        if (date == current.viewedDate) return
        val isToday = date == LocalDate.now()

        // This must be set before startPolling() and refresh(), because refresh() reads viewedDate
        // to choose the day it loads.
        _uiState.value = _uiState.value.copy(viewedDate = date)

        if (!isToday) {
            // Stop live polling when viewing another day.
            pollingJob?.cancel()
        } else if (current.isTracking) {
            // Returning to today while a live session is running: startPolling
            // cancels any stale loop and starts a fresh one.
            startPolling()
        }

        refresh()
    }

    /** Turns live polling on or off. */
    fun setTracking(tracking: Boolean) {
        _uiState.value = _uiState.value.copy(isTracking = tracking)
        if (tracking) {
            startPolling()
        } else {
            pollingJob?.cancel()
            // Polling has stopped, so this one load brings the screen up to date.
            refresh() // load actual data for the selected date right now
        }
    }

    /** Kept here rather than in the screen, so an ended day stays ended when the screen returns. */
    fun setDayEnded(ended: Boolean) {
        _uiState.value = _uiState.value.copy(dayEnded = ended)
    }

    private fun startPolling() {
        // Cancelling first keeps at most one polling loop running.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (isActive) {
                refresh()
                delay(30_000) // refresh every 30 seconds
            }
        }
    }

    /**
     * Reloads visits and travel for `_uiState.value.viewedDate` and
     * recomputes the day's totals.
     */
    fun refresh() {
        // With no signed-in user, nothing loads and the state is left unchanged.
        val userId = authRepository.getCurrentUserId() ?: return
        val day = _uiState.value.viewedDate.format(DateTimeFormatter.ISO_LOCAL_DATE)

        viewModelScope.launch {
            try {
                val visits = repository.getSiteVisitsForDay(userId, day)
                val travel = repository.getTravelSegmentsForDay(userId, day)

                val visitMinutes = visits.sumOf { v ->
                    val start = v.startTime?.toDate()?.time ?: return@sumOf 0L
                    val end = v.endTime?.toDate()?.time ?: System.currentTimeMillis()
                    (end - start) / 60_000
                }

                // Travel segments follow the same rules as visits: a missing end counts up to now,
                // and a missing start adds nothing.
                val travelMinutes = travel.sumOf { t ->
                    val start = t.startTime?.toDate()?.time ?: return@sumOf 0L
                    val end = t.endTime?.toDate()?.time ?: System.currentTimeMillis()
                    (end - start) / 60_000
                }

                // A segment with no distance adds 0. For example, 10 km becomes 6.21371 miles.
                val miles = travel.sumOf { t -> (t.distanceKm ?: 0.0) * KM_TO_MILES }

                _uiState.value = _uiState.value.copy(
                    siteVisits = visits,
                    travelSegments = travel,
                    totalStationaryMinutes = visitMinutes,
                    totalTravelMinutes = travelMinutes,
                    totalMiles = miles,
                    error = null
                )
            } catch (e: Exception) {
                // On failure, the previous day's lists and totals stay on screen and only the
                // error message changes.
                _uiState.value = _uiState.value.copy(
                    error = "Couldn't load tracking data for that day."
                )
            }
        }
    }

    override fun onCleared() {
        pollingJob?.cancel()
        super.onCleared()
    }
}
