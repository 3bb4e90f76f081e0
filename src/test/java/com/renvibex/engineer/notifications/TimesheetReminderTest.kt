/*
 * Checks the Saturday timesheet reminder. Launching MainActivity must create the notification
 * channel and enqueue the unique periodic work, and the worker must post nothing when run outside
 * the reminder window. FreshFirebaseRule also installs a test WorkManager with a synchronous
 * executor, so the work queued at launch can be read back at once. The worker test picks a time
 * zone in which the current moment is outside the window. It sets that zone as the JVM default
 * only for the run and restores the saved default in finally, so later tests keep the real zone.
 */
package com.renvibex.engineer.notifications

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.renvibex.engineer.FreshFirebaseRule
import com.renvibex.engineer.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.DayOfWeek
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimesheetReminderTest {
    /**
     * This is the only rule, so it needs no order. It supplies the test WorkManager that the
     * launch schedules into.
     */
    @get:Rule
    val firebase = FreshFirebaseRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    @Test
    fun launchCreatesChannelAndSchedulesPeriodicWork() {
        ActivityScenario.launch(MainActivity::class.java).use {
            assertNotNull(notifications.getNotificationChannel(CHANNEL_ID))
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("saturday_timesheet_reminder").get()
            assertEquals(1, work.size)
            // One ENQUEUED entry shows that the unique name holds a single job waiting to run.
            assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        }
    }

    @Test
    fun runOutsideSaturdayWindowPostsNothing() {
        // Notification permission is granted, so an empty result can only come from the time
        // check, not from a denied permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        createTimesheetReminderChannel(app)
        // Two zones 26 hours apart can't both be inside Saturday 08:00-18:59, so one is outside it.
        val zone = listOf("Etc/GMT+12", "Pacific/Kiritimati").first { id ->
            val now = ZonedDateTime.now(ZoneId.of(id))
            // The range is inclusive at both ends. For example, at Saturday 10:00 in Etc/GMT+12 it
            // is Sunday 12:00 in Pacific/Kiritimati, so the second zone is chosen.
            now.dayOfWeek != DayOfWeek.SATURDAY || now.hour !in REMINDER_START_HOUR..REMINDER_END_HOUR
        }
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        try {
            val worker = TestListenableWorkerBuilder<TimesheetReminderWorker>(app).build()
            // Outside the window, the worker still reports success.
            assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        } finally {
            TimeZone.setDefault(saved)
        }
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
