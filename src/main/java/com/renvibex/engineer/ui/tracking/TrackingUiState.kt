/*
 * Describes the tracking screen for one viewed date: tracking and day-end flags, visits, travel
 * segments, their totals and an optional error.
 */
package com.renvibex.engineer.ui.tracking

import com.renvibex.engineer.data.model.SiteVisit
import com.renvibex.engineer.data.model.TravelSegment
import java.time.LocalDate

data class TrackingUiState(
    val viewedDate: LocalDate = LocalDate.now(),
    val isTracking: Boolean = false,
    val dayEnded: Boolean = false,
    val siteVisits: List<SiteVisit> = emptyList(),
    val travelSegments: List<TravelSegment> = emptyList(),
    val totalStationaryMinutes: Long = 0L,
    val totalTravelMinutes: Long = 0L,
    val totalMiles: Double = 0.0,
    val error: String? = null
) {
    /**
     * Reads the clock on every access, so the result changes after midnight without a new state.
     */
    val isToday: Boolean get() = viewedDate == LocalDate.now()
}
