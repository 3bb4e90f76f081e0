/*
 * Posts a weekly timesheet reminder on Saturdays. scheduleTimesheetReminders registers one unique
 * job that runs about every two hours. Each run checks the local day and hour, then the
 * notification permission, and only then posts a notification that opens MainActivity.
 * createTimesheetReminderChannel must run before a run posts, because the notification is built on
 * CHANNEL_ID.
 */
package com.renvibex.engineer.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.renvibex.engineer.MainActivity

import java.time.DayOfWeek
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit

internal const val CHANNEL_ID = "timesheet_reminders"

internal const val NOTIFICATION_ID = 2001

private const val WORK_NAME = "saturday_timesheet_reminder"

/**
 * Used with REMINDER_END_HOUR as the inclusive range 8..18, compared against LocalDateTime.hour.
 */
internal const val REMINDER_START_HOUR = 8 // 8 AM inclusive

/**
 * Hour 18 counts as inside the window, so a run at 18:59 still posts and one at 19:00 does not.
 */
internal const val REMINDER_END_HOUR = 18 // 6 PM hour inclusive

/**
 * Creates the timesheet reminder notification channel if it does not already exist.
 * Safe to call on every app launch; channel creation is idempotent.
 */
fun createTimesheetReminderChannel(context: Context) {
    val channel = NotificationChannel(
        CHANNEL_ID,
        "Timesheet Reminders",
        NotificationManager.IMPORTANCE_DEFAULT
    )
    context.getSystemService(NotificationManager::class.java)
        .createNotificationChannel(channel)
}

/**
 * Enqueues a unique periodic work request that fires every 2 hours.
 * KEEP ensures a running schedule is never reset by calling this again.
 */
fun scheduleTimesheetReminders(context: Context) {
    // Two hours is the repeat interval, not a fixed clock time, so how many runs land in a
    // Saturday window depends on when the job first ran.
    val request = PeriodicWorkRequestBuilder<TimesheetReminderWorker>(2, TimeUnit.HOURS).build()
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(
            WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
}

class TimesheetReminderWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val now = LocalDateTime.now()
        val isSaturday = now.dayOfWeek == DayOfWeek.SATURDAY
        // For example, 07:59 has hour 7 and is skipped, while 08:00 and 18:30 are both in range.
        val withinReminderWindow = now.hour in REMINDER_START_HOUR..REMINDER_END_HOUR

        // Skipped runs still return success, so WorkManager treats them as completed periods.
        if (!isSaturday || !withinReminderWindow) {
            return Result.success()
        }

        // Below Android 13 there is no POST_NOTIFICATIONS runtime permission to check.
        val canPostNotifications = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

        if (!canPostNotifications) {
            return Result.success()
        }

        val launchIntent = Intent(applicationContext, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            launchIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle("Timesheet reminder")
            .setContentText("Don't forget to submit your timesheet for the week.")
            .setSmallIcon(android.R.drawable.ic_menu_agenda)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The fixed NOTIFICATION_ID makes each later Saturday run replace the shown reminder
        // instead of adding another one.
        applicationContext.getSystemService(NotificationManager::class.java)
            .notify(NOTIFICATION_ID, notification)

        return Result.success()
    }
}
