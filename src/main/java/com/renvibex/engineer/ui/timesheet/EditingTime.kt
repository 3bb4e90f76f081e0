/*
 * Holds which job's clock-in or clock-out time is being edited, with its starting value.
 */
package com.renvibex.engineer.ui.timesheet

import java.time.LocalTime

data class EditingTime(val jobId: String, val isClockIn: Boolean, val initial: LocalTime)
