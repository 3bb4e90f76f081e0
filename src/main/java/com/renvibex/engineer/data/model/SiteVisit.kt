package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

/**
 * A visit to a site, linked to a timesheet day.
 */
data class SiteVisit(
    @DocumentId
    val id: String = "",
    val timesheetDayId: String = "",
    val engineerId: String = "",
    val startTime: Timestamp? = null,
    val endTime: Timestamp? = null,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val siteName: String = "",
    val source: String = "manual"
)
