/*
 * A Robolectric test that runs a whole tracked day. It grants location permission, signs in, adds
 * an open job, and lets the Tracking screen start GpsTrackingService, which the test then runs
 * itself. Scripted GPS fixes go to the service through the shadow LocationManager before End Day
 * stops it. The test then checks the site visit and travel segments the repository stored, the job
 * times Log Time shows, and the totals Tracking reloads. All fixes share the time base nine, so
 * stored timestamps are converted back to whole minutes after 09:00 for comparison.
 */
package com.renvibex.engineer.tracking

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.LocationTrackingRepository
import com.renvibex.engineer.data.TimesheetRepository
import com.renvibex.engineer.location.GpsTrackingService
import com.renvibex.engineer.signInThroughUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    @get:Rule(order = 0)
    val firebase = FreshFirebaseRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val today = LocalDate.now()
    /**
     * Epoch milliseconds of today at 09:00 local time, the base for every fix and for
     * minutesAfterNine.
     */
    private val nine = today.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** A GPS fix `minute` minutes after 09:00, `km` km north of the start (0.009° ≈ 1 km). */
    private fun fix(minute: Int, km: Int) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 51.5 + km * 0.009
        longitude = -0.12
        // Wall-clock time advances 60,000 ms per minute.
        time = nine + minute * 60_000L
        // Elapsed realtime moves in step with the wall clock: one minute is 60×10⁹ ns.
        elapsedRealtimeNanos = minute * 60_000_000_000L
    }

    /**
     * Integer division gives whole minutes; for example, 09:18 gives 18. The !! fails the test if
     * a time was not stored.
     */
    private fun minutesAfterNine(ts: com.google.firebase.Timestamp?) = (ts!!.toDate().time - nine) / 60_000

    @Test
    fun routeGivesVisitAndTravel_endDayFillsOpenJobFromVisit() {
        // The permission is granted up front so the tracking screen finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        rule.signInThroughUi()
        val uid = AuthRepository().getCurrentUserId()!!
        // Adds an open job for today, which End Day later fills from the visit.
        runBlocking { TimesheetRepository().addJobEntry(uid, today.toString(), "Site 1") }

        rule.onNodeWithText("Timesheet").performClick()
        rule.onNodeWithText("Create timesheet").performClick()
        rule.onNodeWithText("Tracking").performClick()
        rule.waitForIdle()

        // Tracking started by itself; Robolectric only records the intent, so run the service.
        val start = shadowOf(app).nextStartedService
        assertEquals(GpsTrackingService.ACTION_START_TRACKING, start.action)
        // Builds the service with the recorded start intent, then runs onCreate and onStartCommand
        // with startId 1.
        val service = Robolectric.buildService(GpsTrackingService::class.java, start).create().startCommand(0, 1)

        // Drive 3 km (09:00–09:03), stay put until 09:18, drive 2 km more by 09:20.
        val locationManager = app.getSystemService(LocationManager::class.java)
        // Idling the main looper after each fix lets location callbacks run before the next fix.
        // The fixes stay at 3 km from minute 3 to minute 18, which makes a visit of 3–18 between
        // drives of 0–3 (3 km) and 18–20 (2 km).
        listOf(0 to 0, 1 to 1, 2 to 2, 3 to 3, 8 to 3, 13 to 3, 18 to 3, 19 to 4, 20 to 5).forEach { (minute, km) ->
            shadowOf(locationManager).simulateLocation(fix(minute, km))
            shadowOf(Looper.getMainLooper()).idle()
        }

        rule.onNodeWithText("End Day").performClick()
        val stop = shadowOf(app).nextStartedService
        assertEquals(GpsTrackingService.ACTION_STOP_TRACKING, stop.action)
        // The same service instance gets the stop intent as startId 2.
        service.withIntent(stop).startCommand(0, 2)
        rule.waitForIdle()
        rule.onNodeWithText("Day ended — totals below are final for today").assertExists()

        val repository = LocationTrackingRepository()
        val visits = runBlocking { repository.getSiteVisitsForDay(uid, today.toString()) }
        val travel = runBlocking { repository.getTravelSegmentsForDay(uid, today.toString()) }
        assertEquals(listOf(3L to 18L), visits.map { minutesAfterNine(it.startTime) to minutesAfterNine(it.endTime) })
        // 51.5 + 3 × 0.009 = 51.527, the latitude where the fixes stayed put.
        assertEquals(51.527, visits[0].lat, 1e-9)
        assertEquals("gps", visits[0].source)
        assertEquals(listOf(0L to 3L, 18L to 20L), travel.map { minutesAfterNine(it.startTime) to minutesAfterNine(it.endTime) })
        // Distances are computed from coordinates, so they are compared to within 0.01 km.
        assertEquals(3.0, travel[0].distanceKm!!, 0.01)
        assertEquals(2.0, travel[1].distanceKm!!, 0.01)

        // Log Time (reloaded by tapping today) shows the open job with the visit's times.
        rule.onNodeWithText("Log Time").performClick()
        rule.onNodeWithText(today.dayOfMonth.toString()).performClick()
        rule.waitForIdle()
        rule.onNodeWithText("09:03").assertExists()
        rule.onNodeWithText("09:18").assertExists()

        // Back on Tracking the day's totals load: 15 min on site, 3 + 2 min and 5 km on the road.
        rule.onNodeWithText("Tracking").performClick()
        rule.waitForIdle()
        // 18 − 3 gives 15 min stationary; 3 + 2 gives 5 min traveling.
        rule.onNodeWithText("Today so far: 15 min stationary · 5 min traveling").assertExists()
        // 5 km is about 3.1 miles.
        rule.onNodeWithText("Driving today: 3.1 miles").assertExists()
        // The ended day stays ended: coming back does not start tracking again.
        rule.onNodeWithText("Start New Tracking Session").assertExists()
        // No new start intent was recorded after the stop was consumed.
        assertNull(shadowOf(app).nextStartedService)
    }
}
