/*
 * Robolectric UI tests that drive MainActivity through the timesheet screens and then read back
 * what the repository or Firestore holds, so each check covers both the screen and the stored
 * document. FreshFirebaseRule runs before the compose rule launches the activity. The helpers
 * build Firestore-shaped maps and whole-second timestamps, open Log Time, pick clock times, and
 * feed a receipt through the photo picker's activity result. The totalHours test needs no UI. The
 * other tests sign in first, because uid dereferences the current user with !!.
 */
package com.renvibex.engineer.timesheet

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.data.TimesheetRepository
import com.renvibex.engineer.data.model.JobEntry
import com.renvibex.engineer.data.model.TimesheetDay
import com.renvibex.engineer.data.model.totalHours
import com.renvibex.engineer.signInThroughUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class TimesheetTest {
    /**
     * Order 0 makes this the outer rule, so fresh Firebase state is in place before the compose
     * rule launches MainActivity.
     */
    @get:Rule(order = 0) val firebase = FreshFirebaseRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, so the instance is fetched at use time rather than when the test object is
     * built, which happens before any rule runs.
     */
    private val db get() = FirebaseFirestore.getInstance()
    /**
     * This throws until a user is signed in, so it is only valid after signInThroughUi.
     */
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * This is fixed once per test instance. Every day id, date string and calendar tap below is
     * built from it.
     */
    private val today = LocalDate.now()

    /**
     * Reads local wall-clock time in the system zone as whole epoch seconds with zero nanos, so it
     * compares exactly with stored values. For example, at(y, 9, 42) is 09:42:00 local time.
     */
    private fun at(date: LocalDate, h: Int, m: Int) =
        Timestamp(date.atTime(h, m).atZone(ZoneId.systemDefault()).toEpochSecond(), 0)

    /**
     * Uses the field names of a stored job entry. siteNo reuses the id so entries can be told
     * apart, and an omitted clock-out leaves the entry open (null).
     */
    private fun entry(id: String, inTs: Timestamp?, outTs: Timestamp? = null, edited: Boolean = false) =
        mapOf("id" to id, "siteNo" to id, "clockInTime" to inTs, "clockOutTime" to outTs, "manuallyEdited" to edited)

    /**
     * From the signed-in home screen, this reaches the day editor. waitForIdle lets it load before
     * the next query.
     */
    private fun openLogTime() {
        rule.onNodeWithText("Timesheet").performClick()
        rule.onNodeWithText("Create timesheet").performClick()
        rule.waitForIdle()
    }

    /**
     * Scrolls the one scrollable container until a node with this text is composed. onNode fails
     * if there is not exactly one scrollable.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /** Opens the picker on the tapped time and chooses [hour]:00. */
    private fun pickTime(time: SemanticsNodeInteraction, hour: Int) {
        time.performClick()
        rule.onNodeWithContentDescription("$hour hours").performClick()
        // Switches the dial to minutes before 0 is chosen. Otherwise the next tap would still
        // target hours.
        rule.onNodeWithContentDescription("Select minutes", substring = true).performClick()
        rule.onNodeWithContentDescription("0 minutes").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
    }

    /** Fills the expense form; the receipt comes back through the photo picker's activity result. */
    private fun fillExpense(amount: String, description: String) {
        scrollTo("Amount (£)")
        rule.onNodeWithText("Amount (£)").performTextInput(amount)
        rule.onNodeWithText("Description").performTextInput(description)
        val uri = Uri.parse("content://test/$description.png")
        // A 40×30 bitmap encoded as PNG gives real image bytes for the app to decode from the uri.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Robolectric's content resolver serves these bytes when the app opens the uri.
        shadowOf(rule.activity.contentResolver).registerInputStream(uri, png.toByteArray().inputStream())
        scrollTo("Add Receipt Photo")
        rule.onNodeWithText("Add Receipt Photo").performClick()
        rule.waitForIdle()
        // The button launched the picker for a result. Robolectric only records it, so
        // receiveResult returns the uri as a picker would.
        val picker = shadowOf(rule.activity).nextStartedActivityForResult
        shadowOf(rule.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The label changes once the image has been read, which happens asynchronously. The wait
        // allows up to 5 s.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Replace Receipt Photo").fetchSemanticsNodes().isNotEmpty() }
        scrollTo("Save Expense")
    }

    @Test
    fun logsJobsNotesAndExpenseThenSummaryExportsTheWeek() {
        rule.signInThroughUi()
        openLogTime()
        // Each site is typed and then added, so the day stores Site A and then Site B, as the
        // repository read below checks.
        for (site in listOf("Site A", "Site B")) {
            rule.onNodeWithText("Site name").performTextInput(site)
            rule.onNodeWithText("Add Job").performClick()
            rule.waitForIdle()
        }
        // Site A is corrected to 08:00-10:00; Site B stays open and counts nothing.
        pickTime(rule.onAllNodesWithText("…")[0], 10)
        // Matches any node whose text is an HH:MM time. After the first pick, the first such node
        // is taken to be Site A's clock-in.
        val hhmm = SemanticsMatcher("a time") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { Regex("\\d\\d:\\d\\d").matches(it.text) } == true
        }
        pickTime(rule.onAllNodes(hhmm)[0], 8)
        rule.onNodeWithText("08:00").assertIsDisplayed()
        rule.onNodeWithText("10:00").assertIsDisplayed()
        // A time changed by hand marks the entry as edited.
        rule.onNodeWithText("edited", substring = true).assertIsDisplayed()

        scrollTo("Notes")
        rule.onNodeWithText("Notes").performTextInput("Boiler serviced")
        scrollTo("Save Notes")
        rule.onNodeWithText("Save Notes").performClick()
        rule.waitForIdle()
        // Reads the day stored under today's ISO date. The !! fails the test if nothing was saved.
        val day = runBlocking { TimesheetRepository().getDay(uid, today.toString()) }!!
        assertEquals("Boiler serviced", day.notes)
        assertEquals(listOf("Site A", "Site B"), day.jobEntries.map { it.siteNo })

        // "Saved" stands in for the button's label only until the delay has passed.
        rule.mainClock.advanceTimeBy(1_600)
        // After 1,600 ms the button shows its normal label again.
        rule.onNodeWithText("Save Notes").assertExists()

        fillExpense("12.50", "Parking")
        rule.onNodeWithText("Save Expense").performClick()
        rule.waitForIdle()
        scrollTo("£12.50 — Parking")
        // A new claim appears with Pending status.
        rule.onNodeWithText("Pending").assertIsDisplayed()

        rule.onNodeWithContentDescription("Back").performClick()
        rule.waitForIdle()
        // The 2.0 h is Site A's 08:00–10:00. Site B is still open and adds nothing.
        rule.onNodeWithText("2.0 h").assertIsDisplayed()
        rule.onNodeWithText("£12.50").assertIsDisplayed()
        rule.onNodeWithText("Export this week").performClick()
        // Export starts a chooser, which Robolectric records rather than shows. The wrapped send
        // intent carries the text in EXTRA_INTENT.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated on newer API levels.
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The export text is passed as the message, so a failure prints the whole export. Hours
        // use two decimals, e.g. "2.00 h".
        assertTrue(text, text.contains("Sam Owner") && text.contains("$today: 2.00 h") && text.contains("Parking: £12.50"))
    }

    @Test
    fun rejectedExpenseIsResubmittedAsPending() {
        rule.signInThroughUi()
        // Seeds a rejected claim under today's day id, `${uid}_$today`, before Log Time opens, so
        // the screen loads it.
        val ref = db.collection("expenses").document("exp1")
        ref.set(mapOf(
            "timesheetDayId" to "${uid}_$today", "engineerId" to uid, "date" to today.toString(),
            "amount" to 12.5, "description" to "Parking", "receiptPhotos" to listOf("data:image/jpeg;base64,AA"),
            "status" to "rejected", "rejectionReason" to "No receipt", "rejectedBy" to "office",
        ))
        openLogTime()
        scrollTo("Edit & Resubmit")
        rule.onNodeWithText("Unpaid").assertIsDisplayed()

        // Another day in the calendar drops the edit: a save there adds to that day and leaves the
        // rejected claim alone.
        rule.onNodeWithText("Edit & Resubmit").performClick()
        // Picks a neighbouring day in the same month so its number is on the visible calendar. On
        // the 1st this is the 2nd; on the 15th it is the 14th.
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.minusDays(1)
        scrollTo("Log Time")
        rule.onNodeWithText(other.dayOfMonth.toString()).performClick()
        rule.waitForIdle()
        fillExpense("9", "Tolls")
        rule.onNodeWithText("Save Expense").performClick()
        rule.waitForIdle()
        // Task.result throws unless the task has already completed.
        assertEquals("rejected", ref.get().result.getString("status"))
        val tolls = db.collection("expenses").whereEqualTo("description", "Tolls").get().result.documents
        // The Tolls claim is stored under the other day's date only, which shows the edit was
        // dropped.
        assertEquals(listOf(other.toString()), tolls.map { it.getString("date") })
        scrollTo("Log Time")
        rule.onNodeWithText(today.dayOfMonth.toString()).performClick()
        rule.waitForIdle()
        scrollTo("Edit & Resubmit")
        rule.onNodeWithText("Edit & Resubmit").performClick()
        scrollTo("Amount (£)")
        rule.onNodeWithText("Amount (£)").performTextReplacement("15")
        scrollTo("Resubmit Claim")
        rule.onNodeWithText("Resubmit Claim").performClick()
        rule.waitForIdle()

        // Resubmitting sets the claim back to pending, clears both rejection fields, and stores
        // the new amount of 15.0 exactly.
        val doc = ref.get().result
        assertEquals("pending", doc.getString("status"))
        assertNull(doc.getString("rejectionReason"))
        assertNull(doc.getString("rejectedBy"))
        assertEquals(15.0, doc.toObject(com.renvibex.engineer.data.model.Expense::class.java)!!.amount, 0.0)

        // The Expenses tab lists it with its date, amount, description and new status.
        rule.onAllNodesWithText("Expenses")[0].performClick()
        rule.waitForIdle()
        rule.onNodeWithText("£15.00 — Parking").assertIsDisplayed()
        rule.onNodeWithText(today.toString()).assertIsDisplayed()
        // Tolls and the resubmitted Parking claim each show Pending.
        rule.onAllNodesWithText("Pending").assertCountEquals(2)
    }

    @Test
    fun totalHoursLetsEntriesOverrideDayTimesAndCountsOpenEntriesAsZero() {
        val d = today
        val day = TimesheetDay(
            clockInTime = at(d, 7, 0), clockOutTime = at(d, 18, 0),
            jobEntries = listOf(JobEntry(clockInTime = at(d, 8, 0), clockOutTime = at(d, 10, 30)), JobEntry(clockInTime = at(d, 11, 0))),
        )
        // Job entries replace the day's 07:00–18:00. 08:00–10:30 gives 2.5, and the open 11:00
        // entry adds 0.
        assertEquals(2.5, day.totalHours(), 1e-9)
        // A single open entry gives 0 rather than falling back to the day's own times.
        assertEquals(0.0, day.copy(jobEntries = listOf(JobEntry(clockInTime = at(d, 8, 0)))).totalHours(), 1e-9)
        // With no entries, the day's 07:00–18:00 counts, giving 11.
        assertEquals(11.0, day.copy(jobEntries = emptyList()).totalHours(), 1e-9)
        // A clock-out before the clock-in gives 0, not a negative number.
        assertEquals(0.0, day.copy(jobEntries = emptyList(), clockOutTime = at(d, 6, 0)).totalHours(), 1e-9)
    }

    @Test
    fun pastDayIsReconciledFromSiteVisitsByPositionAndShowsTravelGap() {
        rule.signInThroughUi()
        val y = today.minusDays(1)
        val dayId = "${uid}_$y"
        // e1 was corrected by hand, so it keeps its times but still uses up the first visit.
        db.collection("timesheetDays").document(dayId).set(mapOf(
            "engineerId" to uid, "date" to y.toString(),
            "jobEntries" to listOf(entry("e1", at(y, 8, 0), at(y, 9, 0), true), entry("e3", at(y, 10, 30)), entry("e2", at(y, 9, 10))),
        ))
        // Adds two visits, 07:00–07:30 and 09:42–11:00, tied to yesterday's day id.
        for ((start, end) in listOf(at(y, 7, 0) to at(y, 7, 30), at(y, 9, 42) to at(y, 11, 0))) {
            db.collection("siteVisits").add(mapOf("timesheetDayId" to dayId, "engineerId" to uid, "startTime" to start, "endTime" to end))
        }
        openLogTime()
        // If yesterday falls in the previous month, the calendar is stepped back before its day
        // number is tapped.
        if (y.month != today.month) rule.onNodeWithContentDescription("Previous month").performClick()
        rule.onNodeWithText(y.dayOfMonth.toString()).performClick()
        rule.waitForIdle()

        // Entries come back sorted by clock-in (e1, e2, e3) from the stored order e1, e3, e2. By
        // position, e1 keeps its edited times but uses up visit one, e2 takes visit two
        // (09:42–11:00), and e3 has no visit and stays open.
        val entries = runBlocking { TimesheetRepository().getDay(uid, y.toString()) }!!.jobEntries
        assertEquals(listOf("e1", "e2", "e3"), entries.map { it.id })
        assertEquals(listOf(at(y, 8, 0), at(y, 9, 42), at(y, 10, 30)), entries.map { it.clockInTime })
        assertEquals(listOf(at(y, 9, 0), at(y, 11, 0), null), entries.map { it.clockOutTime })
        // 09:00 to 09:42 is travel; e3 starts before e2 ends, so no line follows e2.
        rule.onNodeWithText("↳ Travel to next job: 42 min").assertIsDisplayed()
        // Only one travel line is shown.
        rule.onAllNodesWithText("Travel to next job", substring = true).assertCountEquals(1)
    }
}
