/*
 * Firestore record of one engineer's vehicle check: vehicle details, per-item checklist results
 * and a defect flag, with id taken from the document ID.
 */
package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

data class VehicleCheck(
    @DocumentId
    val id: String = "",
    val engineerId: String = "",
    val engineerName: String = "",
    val date: String = "",
    val vehicleReg: String = "",
    val makeModel: String = "",
    val mileage: String = "",
    val fuelType: String = "",
    val results: List<ChecklistResult> = emptyList(),
    val hasDefect: Boolean = false,
    val createdAt: Timestamp? = null
)
