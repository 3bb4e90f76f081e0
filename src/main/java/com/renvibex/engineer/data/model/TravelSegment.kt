/*
 * Firestore record of one travel period, linked to a timesheet day and engineer, with optional
 * times and distance; source defaults to "manual".
 */
package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

data class TravelSegment(
    @DocumentId
    val id: String = "",
    val timesheetDayId: String = "",
    val engineerId: String = "",
    val startTime: Timestamp? = null,
    val endTime: Timestamp? = null,
    val distanceKm: Double? = null,
    val source: String = "manual"
)
