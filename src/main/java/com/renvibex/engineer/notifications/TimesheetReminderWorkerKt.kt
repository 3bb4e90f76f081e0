@file:JvmName("TimesheetReminderWorkerKt")

package com.renvibex.engineer.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

internal const val CHANNEL_ID = "timesheet_reminders"

internal const val NOTIFICATION_ID = 2001

private const val WORK_NAME = "saturday_timesheet_reminder"

internal const val REMINDER_START_HOUR = 8 // 8 AM inclusive

/**
 * The worker checks the hour with an inclusive range, so this covers 18:00 through 18:59.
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
    // A two-hour period over the 11-hour Saturday window gives several runs. Each one reposts
    // under the same NOTIFICATION_ID.
    val request = PeriodicWorkRequestBuilder<TimesheetReminderWorker>(2, TimeUnit.HOURS).build()
    WorkManager.getInstance(context)
        .enqueueUniquePeriodicWork(
            WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
}
