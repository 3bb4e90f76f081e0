package com.renvibex.engineer.data

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.renvibex.engineer.data.model.SiteVisit
import com.renvibex.engineer.data.model.TravelSegment
import kotlinx.coroutines.tasks.await

/**
 * Site visits and travel segments recorded by GpsTrackingService, one document each.
 */
class LocationTrackingRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {
    /**
     * Must match TimesheetRepository's day document id, because reconcileJobEntries finds a day's
     * visits through it.
     */
    private fun dayDocId(engineerId: String, date: String) = "${engineerId}_$date"

    /** The day's visits, earliest first. `date` is yyyy-MM-dd. */
    suspend fun getSiteVisitsForDay(engineerId: String, date: String): List<SiteVisit> {
        val snapshot = db.collection("siteVisits")
            .whereEqualTo("timesheetDayId", dayDocId(engineerId, date))
            .orderBy("startTime", Query.Direction.ASCENDING)
            .get().await()
        return snapshot.documents.mapNotNull { it.toObject(SiteVisit::class.java) }
    }

    /** The day's travel segments, earliest first. `date` is yyyy-MM-dd. */
    suspend fun getTravelSegmentsForDay(engineerId: String, date: String): List<TravelSegment> {
        val snapshot = db.collection("travelSegments")
            .whereEqualTo("timesheetDayId", dayDocId(engineerId, date))
            .orderBy("startTime", Query.Direction.ASCENDING)
            .get().await()
        return snapshot.documents.mapNotNull { it.toObject(TravelSegment::class.java) }
    }

    /** Opens a visit with no end time, which the screen shows as ongoing. Returns its id. */
    suspend fun openSiteVisit(
        engineerId: String,
        date: String,
        lat: Double,
        lng: Double,
        startTime: Timestamp
    ): String {
        val doc = db.collection("siteVisits").add(
            mapOf(
                "timesheetDayId" to dayDocId(engineerId, date),
                "engineerId" to engineerId,
                "startTime" to startTime,
                "endTime" to null,
                "lat" to lat,
                "lng" to lng,
                "source" to "gps"
            )
        ).await()
        return doc.id
    }

    suspend fun closeSiteVisit(visitId: String, endTime: Timestamp) {
        db.collection("siteVisits").document(visitId)
            .update(mapOf("endTime" to endTime))
            .await()
    }

    /**
     * Opens a segment with no end time and no distance; both are written when it closes.
     * Returns its id.
     */
    suspend fun openTravelSegment(engineerId: String, date: String, startTime: Timestamp): String {
        val doc = db.collection("travelSegments").add(
            mapOf(
                "timesheetDayId" to dayDocId(engineerId, date),
                "engineerId" to engineerId,
                "startTime" to startTime,
                "endTime" to null,
                "distanceKm" to null,
                "source" to "gps"
            )
        ).await()
        return doc.id
    }

    suspend fun closeTravelSegment(segmentId: String, endTime: Timestamp, distanceKm: Double) {
        db.collection("travelSegments").document(segmentId)
            .update(mapOf("endTime" to endTime, "distanceKm" to distanceKm))
            .await()
    }
}
