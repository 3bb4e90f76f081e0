package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

/**
 * Represents one engineer-day of time keeping.
 */
data class TimesheetDay(
    @DocumentId
    val id: String = "",
    val engineerId: String = "",
    val date: String = "",
    val status: String = "draft",
    val jobEntries: List<JobEntry> = emptyList(),
    val clockInTime: Timestamp? = null,
    val clockOutTime: Timestamp? = null,
    val notes: String? = null,
    val siteNo: String? = null,
    val travelTime: String? = null,
    val updatedAt: Timestamp? = null,
    val updatedByEmail: String? = null
)
