package com.renvibex.engineer.data.model

/** Returns total worked hours for this day: sum of per-task durations, or day-level clock in/out. */
fun TimesheetDay.totalHours(): Double {
    // Any job entries override the day clock times, even when no entry has times.
    if (jobEntries.isNotEmpty()) {
        return jobEntries.sumOf { entry ->
            val clockIn = entry.clockInTime ?: return@sumOf 0.0
            val clockOut = entry.clockOutTime ?: return@sumOf 0.0
            ((clockOut.toDate().time - clockIn.toDate().time) / 3_600_000.0).coerceAtLeast(0.0)
        }
    }
    val clockIn = clockInTime ?: return 0.0
    val clockOut = clockOutTime ?: return 0.0
    // E.g. 09:00 to 17:30 gives 8.5 hours; reversed times give 0.
    return ((clockOut.toDate().time - clockIn.toDate().time) / 3_600_000.0).coerceAtLeast(0.0)
}
