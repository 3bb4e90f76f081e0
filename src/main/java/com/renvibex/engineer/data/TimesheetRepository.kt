/*
 * Reads and writes an engineer's timesheet days and expenses in Firestore. Each day is one
 * document in timesheetDays, keyed by engineer id and date. Job entries live as an array inside
 * that document. Every change to the entries reads the day, edits the list in memory, and hands
 * the whole list to saveJobEntries, which also recomputes the day's overall clock-in and
 * clock-out. Reconciliation pulls the siteVisits that share the day's document id and copies their
 * times onto entries by position. Expenses sit in their own collection, linked back to the day by
 * timesheetDayId.
 */
package com.renvibex.engineer.data

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.renvibex.engineer.data.model.Expense
import com.renvibex.engineer.data.model.JobEntry
import com.renvibex.engineer.data.model.SiteVisit
import com.renvibex.engineer.data.model.TimesheetDay
import kotlinx.coroutines.tasks.await
import java.util.UUID

class TimesheetRepository(
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
) {
    /**
     * The same id is stored as timesheetDayId on site visits and expenses, so the format must stay
     * in step with those queries.
     */
    private fun dayDocId(engineerId: String, date: String) = "${engineerId}_$date"

    suspend fun getDay(engineerId: String, date: String): TimesheetDay? {
        val doc = db.collection("timesheetDays")
            .document(dayDocId(engineerId, date))
            .get().await()
        // A missing day gives null; callers treat that as no entries, or stop early.
        return if (doc.exists()) doc.toObject(TimesheetDay::class.java) else null
    }

    /**
     * Persists the notes along with the day's header fields — does not touch jobEntries.
     * Uses merge:true so fields not written here are kept.
     */
    suspend fun saveNotes(engineerId: String, date: String, notes: String?) {
        // Every notes save sets the status back to draft and stamps who updated it; the email is
        // null when no user is signed in.
        db.collection("timesheetDays")
            .document(dayDocId(engineerId, date))
            .set(
                mapOf(
                    "engineerId" to engineerId,
                    "date" to date,
                    "status" to "draft",
                    "notes" to notes,
                    "updatedAt" to Timestamp.now(),
                    "updatedByEmail" to FirebaseAuth.getInstance().currentUser?.email
                ),
                SetOptions.merge()
            ).await()
    }

    /**
     * Returns newest first, using the date field's own stored ordering, capped at limit days
     * (default 30).
     */
    suspend fun getRecentDays(engineerId: String, limit: Long = 30): List<TimesheetDay> {
        val snapshot = db.collection("timesheetDays")
            .whereEqualTo("engineerId", engineerId)
            .orderBy("date", Query.Direction.DESCENDING)
            .limit(limit)
            .get().await()
        // Documents that don't map to TimesheetDay are dropped rather than failing the call.
        return snapshot.documents.mapNotNull { it.toObject(TimesheetDay::class.java) }
    }

    // ── Job entries ───────────────────────────────────────────────────────────

    /**
     * Adds a new job entry and returns the updated list.
     */
    suspend fun addJobEntry(
        engineerId: String,
        date: String,
        siteNo: String
    ): List<JobEntry> {
        // When the day has no document yet, the list starts empty, so the first entry creates the
        // day through the merge write.
        val existing = getDay(engineerId, date)
        val entries = existing?.jobEntries ?: emptyList()
        val newEntry = JobEntry(
            id = UUID.randomUUID().toString(),
            siteNo = siteNo,
            clockInTime = Timestamp.now(),
            clockOutTime = null
        )
        // New entries go on the end, so the stored order is insertion order until reconciliation
        // re-sorts it.
        val updated = entries + newEntry
        saveJobEntries(engineerId, date, updated)
        return updated
    }

    /**
     * Patches a single job entry's timestamp (engineer manual adjustment).
     */
    suspend fun updateJobEntryTime(
        engineerId: String,
        date: String,
        jobId: String,
        isClockIn: Boolean,
        newTime: Timestamp
    ) {
        // Nothing is written if the day doesn't exist; an unknown jobId leaves every entry
        // unchanged but still rewrites the day.
        val existing = getDay(engineerId, date) ?: return
        val updated = existing.jobEntries.map { entry ->
            if (entry.id == jobId) {
                // Setting manuallyEdited makes reconcileJobEntries leave this entry's times alone
                // from then on.
                if (isClockIn) entry.copy(clockInTime = newTime, manuallyEdited = true)
                else entry.copy(clockOutTime = newTime, manuallyEdited = true)
            } else entry
        }
        saveJobEntries(engineerId, date, updated)
    }

    private suspend fun saveJobEntries(engineerId: String, date: String, jobEntries: List<JobEntry>) {
        val docId = dayDocId(engineerId, date)
        // Compares whole seconds only. For example, entries 08:00–10:00 and 11:00–(open) give a
        // day clock-in of 08:00 and a clock-out of 10:00; an empty list gives null for both.
        val minClockIn = jobEntries.mapNotNull { it.clockInTime }.minByOrNull { it.seconds }
        val maxClockOut = jobEntries.mapNotNull { it.clockOutTime }.maxByOrNull { it.seconds }
        // With merge, the jobEntries array is replaced as a whole, while other top-level fields
        // such as notes are kept.
        db.collection("timesheetDays").document(docId).set(
            mapOf(
                "engineerId" to engineerId,
                "date" to date,
                "status" to "draft",
                "jobEntries" to jobEntries.map { e ->
                    mapOf(
                        "id" to e.id,
                        "siteNo" to e.siteNo,
                        "clockInTime" to e.clockInTime,
                        "clockOutTime" to e.clockOutTime,
                        "manuallyEdited" to e.manuallyEdited
                    )
                },
                "clockInTime" to minClockIn,
                "clockOutTime" to maxClockOut,
                "updatedAt" to Timestamp.now(),
                "updatedByEmail" to FirebaseAuth.getInstance().currentUser?.email
            ),
            SetOptions.merge()
        ).await()
    }

    // ── Reconciliation ────────────────────────────────────────────────────────

    /**
     * Syncs jobEntry timestamps to match SiteVisit records.
     *
     * Match order: job entries and site visits are both sorted by start time and matched
     * by position (first entry ↔ first visit, etc). Skips entries where manuallyEdited=true.
     */
    suspend fun reconcileJobEntries(engineerId: String, date: String) {
        // Writes only when the day has entries and at least one visit is found.
        val day = getDay(engineerId, date) ?: return
        if (day.jobEntries.isEmpty()) return

        val snapshot = db.collection("siteVisits")
            .whereEqualTo("timesheetDayId", dayDocId(engineerId, date))
            .orderBy("startTime", Query.Direction.ASCENDING)
            .get().await()

        val visits = snapshot.documents.mapNotNull { it.toObject(SiteVisit::class.java) }
        if (visits.isEmpty()) return

        // Entries with no clock-in sort last, so they are paired with the latest visits, or with
        // none.
        val sortedEntries = day.jobEntries.sortedBy { it.clockInTime?.seconds ?: Long.MAX_VALUE }
        val updated = sortedEntries.mapIndexed { i, entry ->
            if (entry.manuallyEdited) return@mapIndexed entry
            val visit = visits.getOrNull(i) ?: return@mapIndexed entry
            // A visit with a missing start or end keeps the entry's current value for that field.
            entry.copy(
                clockInTime = visit.startTime ?: entry.clockInTime,
                clockOutTime = visit.endTime ?: entry.clockOutTime
            )
        }
        // The entries are stored in this sorted order, not in their earlier order.
        saveJobEntries(engineerId, date, updated)
    }

    // ── Expenses ──────────────────────────────────────────────────────────────

    suspend fun getExpensesForDate(dayDocId: String): List<Expense> {
        // Expects an id built the same way as dayDocId(); the results are not ordered.
        val snapshot = db.collection("expenses")
            .whereEqualTo("timesheetDayId", dayDocId)
            .get().await()
        return snapshot.documents.mapNotNull { it.toObject(Expense::class.java) }
    }

    suspend fun addExpense(
        engineerId: String,
        dayDocId: String,
        date: String,
        amount: Double,
        description: String,
        photo: String
    ) {
        // Firestore generates the document id; the single photo is wrapped in a list and the
        // expense starts as pending.
        db.collection("expenses").add(
            mapOf(
                "timesheetDayId" to dayDocId,
                "engineerId" to engineerId,
                "date" to date,
                "amount" to amount,
                "description" to description,
                "receiptPhotos" to listOf(photo),
                "status" to "pending"
            )
        ).await()
    }

    suspend fun updateExpense(
        expenseId: String,
        amount: Double,
        description: String,
        photo: String
    ) {
        // Update fails if the expense document doesn't exist. Clearing the rejection fields and
        // setting the status to pending sends an edited rejected expense back for review.
        db.collection("expenses").document(expenseId).update(
            mapOf(
                "amount" to amount,
                "description" to description,
                "receiptPhotos" to listOf(photo),
                "status" to "pending",
                "rejectionReason" to null,
                "rejectedBy" to null,
                "rejectedAt" to null
            )
        ).await()
    }

    suspend fun getAllExpenses(engineerId: String): List<Expense> {
        val snapshot = db.collection("expenses")
            .whereEqualTo("engineerId", engineerId)
            .get().await()
        // Sorted in memory, newest date first, because the query has no orderBy.
        return snapshot.documents
            .mapNotNull { it.toObject(Expense::class.java) }
            .sortedByDescending { it.date }
    }
}
