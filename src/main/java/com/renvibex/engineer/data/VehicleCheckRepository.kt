/*
 * Stores and queries vehicle check submissions in the "vehicleChecks" collection, one engineer at
 * a time. Both read methods fetch all of that engineer's checks through a single equality query,
 * then pick or filter the results in memory, so each read grows with the engineer's whole history.
 * submitCheck adds a document with a generated id, flattening checklist results into maps and
 * deriving a defect flag.
 */
package com.renvibex.engineer.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.renvibex.engineer.data.model.ChecklistResult
import com.renvibex.engineer.data.model.VehicleCheck
import kotlinx.coroutines.tasks.await

class VehicleCheckRepository(private val db: FirebaseFirestore = FirebaseFirestore.getInstance()) {

    // Single-field query — filter + sort done client-side
    private suspend fun getAllChecks(engineerId: String): List<VehicleCheck> =
        db.collection("vehicleChecks")
            .whereEqualTo("engineerId", engineerId)
            .get().await().documents
            .mapNotNull { it.toObject(VehicleCheck::class.java) }

    suspend fun getLastCheck(engineerId: String): VehicleCheck? =
        getAllChecks(engineerId).maxByOrNull { it.createdAt?.seconds ?: 0L }

    suspend fun getChecksForDate(engineerId: String, date: String): List<VehicleCheck> =
        getAllChecks(engineerId).filter { it.date == date }

    suspend fun submitCheck(
        engineerId: String,
        engineerName: String,
        date: String,
        vehicleReg: String,
        makeModel: String,
        mileage: String,
        fuelType: String,
        results: List<ChecklistResult>
    ) {
        // Each result becomes a plain map, so Firestore stores the results as an array of nested
        // maps.
        val resultMaps = results.map {
            mapOf(
                "key" to it.key,
                "label" to it.label,
                "ok" to it.ok,
                "note" to it.note,
                "photoUrls" to it.photoUrls
            )
        }
        // add generates the document id, so repeated submissions create separate checks.
        db.collection("vehicleChecks").add(
            mapOf(
                "engineerId" to engineerId,
                "engineerName" to engineerName,
                "date" to date,
                "vehicleReg" to vehicleReg,
                "makeModel" to makeModel,
                "mileage" to mileage,
                "fuelType" to fuelType,
                "results" to resultMaps,
                "hasDefect" to results.any { !it.ok },
                "createdAt" to Timestamp.now()
            )
        ).await()
    }
}
