/*
 * Holds one engineer expense stored in Firestore, linked to a timesheet day by its ID, with
 * receipt photos and optional payment or rejection details.
 */
package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

/**
 * Every parameter has a default, so Kotlin generates the no-argument constructor that Firestore
 * object mapping needs; id is filled from the document ID.
 */
data class Expense(
    @DocumentId val id: String = "",
    val timesheetDayId: String = "",
    val engineerId: String = "",
    val date: String = "",
    val amount: Double = 0.0,
    val description: String = "",
    val receiptPhotos: List<String> = emptyList(),
    val status: String = "pending",
    val paidAt: Timestamp? = null,
    val paidBy: String? = null,
    val rejectionReason: String? = null,
    val rejectedBy: String? = null,
    val rejectedAt: Timestamp? = null,
)
