/*
 * Renders one day's timesheet as a single scrolling list driven by LogTimeViewModel's uiState: a
 * month calendar to pick the date, the jobs logged on that date with tappable clock-in and
 * clock-out times and the travel gap between consecutive jobs, a notes field, and an expense form
 * with a receipt photo. Every user action is passed to a view-model method, and the composables
 * only read state. The screen itself holds only editingTime, which opens TimePickerDialog and is
 * cleared on dismiss or confirm. Picking a receipt marks the photo busy before pickExpensePhoto
 * runs in the screen's coroutine scope, and a saved message is cleared after 1.5 seconds.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.firebase.Timestamp
import com.renvibex.engineer.data.model.Expense
import com.renvibex.engineer.data.model.JobEntry
import com.renvibex.engineer.ui.components.MonthCalendar
import com.renvibex.engineer.util.decodeDataUrlToImageBitmap
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onDateChange is called with the starting date on first composition and again each time the
 * selected date changes, so a host screen can follow the date.
 */
@Composable
fun LogTimeScreen(
    onDateChange: (LocalDate) -> Unit = {},
    viewModel: LogTimeViewModel = viewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so the formatter is built once rather than on every recomposition; HH:mm gives
    // 24-hour times such as 09:05 or 17:30.
    val timeFormat = remember { DateTimeFormatter.ofPattern("HH:mm") }

    // Non-null only while the time picker is open; it records which job is being edited, whether
    // the clock-in or clock-out time is changing, and the picker's starting time.
    var editingTime by remember { mutableStateOf<EditingTime?>(null) }

    // Keyed on selectedDate, so the callback runs on first composition and then only when the date
    // changes, not on every recomposition.
    LaunchedEffect(state.selectedDate) {
        onDateChange(state.selectedDate)
    }

    // The dialog is composed outside the list so it shows whenever editingTime is set; both
    // dismiss and confirm reset it to null, which removes the dialog on the next recomposition.
    editingTime?.let { et ->
        TimePickerDialog(
            initial = et.initial,
            onDismiss = { editingTime = null },
            onConfirm = { h, m ->
                viewModel.editJobTime(et.jobId, et.isClockIn, h, m)
                editingTime = null
            },
        )
    }

    // The picker returns a null uri when the user backs out, and in that case nothing changes.
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            // The busy flag is set before the coroutine starts, so the photo button is disabled
            // and reads "Compressing…" straight away and a second pick cannot start while this one
            // runs.
            viewModel.setExpensePhotoBusy()
            scope.launch { pickExpensePhoto(viewModel, context, uri) }
        }
    }

    // Keyed on savedMessage: a new message restarts the 1.5 s delay and cancels the previous wait,
    // so only the latest message is cleared; when it becomes null the effect runs again and does
    // nothing.
    LaunchedEffect(state.savedMessage) {
        if (state.savedMessage != null) {
            delay(1500)
            viewModel.clearSavedMessage()
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Log Time", style = MaterialTheme.typography.headlineSmall)
        }

        item {
            // The dates in recentDays are passed to the calendar as a set; remembering on the
            // recentDays list means the mapping runs again only when that list changes.
            val dates = remember(state.recentDays) { state.recentDays.map { it.date }.toSet() }
            MonthCalendar(state.selectedDate, dates, viewModel::loadDate, modifier = Modifier.fillMaxWidth())
        }

        // While loading, one indicator replaces the jobs, the add-job row, the notes, the error
        // and the save button; the expenses section below is shown in both cases.
        if (state.isLoading) {
            item(content = LogTimeScreenSingletons.loadingIndicator)
        } else {
            item(content = LogTimeScreenSingletons.jobsHeading)

            if (state.jobEntries.isEmpty()) {
                item { Text("No jobs logged for this day") }
            } else {
                // Items are built by index so each row can read the entry after it to work out
                // travel time; the last entry has no next entry and so shows no travel line.
                items(state.jobEntries.size) { idx ->
                    val entry = state.jobEntries[idx]
                    // Tapping a time opens the picker at that time, or at the current time when
                    // the job has no clock-in or clock-out yet.
                    JobRow(entry, timeFormat, onEditClockIn = { editingTime = EditingTime(entry.id, true, timeOrNow(entry.clockInTime)) }, onEditClockOut = { editingTime = EditingTime(entry.id, false, timeOrNow(entry.clockOutTime)) })
                    val nextEntry = state.jobEntries.getOrNull(idx + 1)
                    val mins = travelMinutesBetween(entry, nextEntry)
                    if (mins != null) {
                        Text(
                            text = "↳ Travel to next job: $mins min",
                            modifier = Modifier.padding(start = 8.dp, bottom = 4.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = state.newJobSiteName, onValueChange = viewModel::setNewJobSiteName, modifier = Modifier.weight(1f), label = LogTimeScreenSingletons.siteNameLabel)
                    // Disabled while a job is being added and while the site name is empty or only
                    // whitespace.
                    Button(onClick = viewModel::addJob, enabled = !state.isAddingJob && state.newJobSiteName.isNotBlank()) {
                        Text(if (state.isAddingJob) "Adding…" else "Add Job")
                    }
                }
            }

            item {
                OutlinedTextField(
                    value = state.notes,
                    onValueChange = viewModel::setNotes,
                    modifier = Modifier.fillMaxWidth(),
                    label = LogTimeScreenSingletons.notesLabel,
                    minLines = 3,
                )
            }

            state.error?.let { error ->
                item { Text(error, color = MaterialTheme.colorScheme.error) }
            }

            item {
                Button(onClick = viewModel::saveNotes, modifier = Modifier.fillMaxWidth(), enabled = !state.isSaving) {
                    Text(
                        when {
                            state.isSaving -> "Saving…"
                            state.savedMessage != null -> state.savedMessage!!
                            else -> "Save Notes"
                        },
                    )
                }
            }
        }

        item { HorizontalDivider() }

        item {
            Text("Expenses", style = MaterialTheme.typography.titleMedium)
        }

        // The Edit/Resubmit button is hidden for the claim currently loaded into the form below.
        items(state.expenses) { expense ->
            ExpenseRow(
                expense = expense,
                onEditResubmit = { viewModel.startEditExpense(expense) },
                isEditing = state.editingExpenseId == expense.id,
            )
        }

        if (state.expenses.isEmpty()) {
            item { Text("No expenses") }
        }

        // The same form is used both for new expenses and for resubmitting a rejected claim, and
        // this line tells the user which mode is active.
        if (state.editingExpenseId != null) {
            item { Text("Editing rejected claim") }
        }

        item {
            OutlinedTextField(
                value = state.expenseAmount,
                onValueChange = viewModel::setExpenseAmount,
                modifier = Modifier.fillMaxWidth(),
                label = LogTimeScreenSingletons.amountLabel,
            )
        }

        item {
            OutlinedTextField(
                value = state.expenseDescription,
                onValueChange = viewModel::setExpenseDescription,
                modifier = Modifier.fillMaxWidth(),
                label = LogTimeScreenSingletons.descriptionLabel,
            )
        }

        item {
            // The thumbnail appears above the button once a photo is held in state.
            state.expensePhotoBase64?.let { base64 ->
                ReceiptThumbnail(base64)
            }
            OutlinedButton(
                onClick = { photoLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.expensePhotoBusy,
            ) {
                Text(
                    when {
                        state.expensePhotoBusy -> "Compressing…"
                        state.expensePhotoBase64 != null -> "Replace Receipt Photo"
                        else -> "Add Receipt Photo"
                    },
                )
            }
        }

        item {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only when the amount parses as a Double ("12.50" does, "12,50" and "" do
                // not), the description is not blank, a receipt photo is present and no save is in
                // progress.
                Button(
                    onClick = viewModel::addExpense,
                    modifier = Modifier.weight(1f),
                    enabled = !state.isSavingExpense && state.expenseAmount.toDoubleOrNull() != null && state.expenseDescription.isNotBlank() && state.expensePhotoBase64 != null,
                ) {
                    Text(if (state.isSavingExpense) "Saving…" else if (state.editingExpenseId != null) "Resubmit Claim" else "Save Expense")
                }
                // Cancel is offered only in edit mode, so the form can return to adding a new
                // expense.
                if (state.editingExpenseId != null) {
                    OutlinedButton(onClick = viewModel::cancelEditExpense, enabled = !state.isSavingExpense, content = LogTimeScreenSingletons.cancelEditExpenseButton)
                }
            }
        }
    }
}

/**
 * Converts a Timestamp to a time of day in the device's zone; a null timestamp falls back to the
 * current time, which serves as the picker's starting point.
 */
private fun timeOrNow(ts: Timestamp?): LocalTime {
    return ts?.toDate()?.toInstant()?.atZone(ZoneId.systemDefault())?.toLocalTime() ?: LocalTime.now()
}

/**
 * Shows one job's site number, an "edited" marker when the entry was changed by hand, and its
 * clock-in and clock-out times as underlined, tappable text that calls the edit callbacks.
 */
@Composable
private fun JobRow(entry: JobEntry, formatter: DateTimeFormatter, onEditClockIn: () -> Unit, onEditClockOut: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(entry.siteNo, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
            if (entry.manuallyEdited) {
                Text("  edited", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = formatJobTime(entry.clockInTime, formatter),
                modifier = Modifier.clickable(onClick = onEditClockIn).padding(4.dp),
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline,
            )
            Text(" – ", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // A job with no clock-out shows "…" but can still be tapped, so a clock-out time can
            // be set for it.
            Text(
                text = entry.clockOutTime?.let { formatJobTime(it, formatter) } ?: "…",
                modifier = Modifier.clickable(onClick = onEditClockOut).padding(4.dp),
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline,
            )
        }
    }
}

/**
 * Returns "—" for a null time; in JobRow only the clock-in time can reach this as null, because a
 * null clock-out is caught before the call.
 */
private fun formatJobTime(ts: Timestamp?, formatter: DateTimeFormatter): String {
    if (ts == null) return "—"
    return ts.toDate().toInstant().atZone(ZoneId.systemDefault()).toLocalTime().format(formatter)
}

@Composable
private fun TimePickerDialog(initial: LocalTime, onDismiss: () -> Unit, onConfirm: (hour: Int, minute: Int) -> Unit) {
    // is24Hour matches the HH:mm format used in the list, so the picker and the row show times the
    // same way.
    val pickerState = rememberTimePickerState(initialHour = initial.hour, initialMinute = initial.minute, is24Hour = true)
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                TimePicker(state = pickerState)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss, content = LogTimeScreenSingletons.timePickerCancelButton)
                    // Only the hour and minute are passed back; which date they belong to is left
                    // to editJobTime.
                    TextButton(onClick = { onConfirm(pickerState.hour, pickerState.minute) }, content = LogTimeScreenSingletons.timePickerOkButton)
                }
            }
        }
    }
}

// Whole minutes between this job's clock-out and the next job's clock-in; null unless positive.
private fun travelMinutesBetween(current: JobEntry, next: JobEntry?): Long? {
    val currentOut = current.clockOutTime ?: return null
    val nextIn = next?.clockInTime ?: return null
    // Example: clock-out at 10:00:00 and next clock-in at 10:45:30 gives 2,730,000 ms, and integer
    // division by 60000 gives 45 minutes, with the leftover seconds dropped.
    val diffMs = nextIn.toDate().time - currentOut.toDate().time
    val mins = diffMs / 60000L
    // A gap of under a minute gives 0, and an overlap gives a negative value; both return null, so
    // no travel line is shown.
    return if (mins > 0L) mins else null
}

/** A rejected claim reads as unpaid; the Expenses tab shows the same words. */
@Composable
internal fun ExpenseStatusText(status: String) {
    // Any status other than "paid" or "rejected", including an unknown one, is shown as Pending.
    Text(
        text = when (status) {
            "paid" -> "Paid"
            "rejected" -> "Unpaid"
            else -> "Pending"
        },
        color = when (status) {
            "paid" -> MaterialTheme.colorScheme.primary
            "rejected" -> MaterialTheme.colorScheme.error
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        },
    )
}

@Composable
internal fun ExpenseRow(expense: Expense, onEditResubmit: () -> Unit, isEditing: Boolean) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // "%.2f" formats with the default locale, so 7.5 shows as £7.50 here, while the
            // decimal separator can differ on other devices.
            Text("£${"%.2f".format(expense.amount)} — ${expense.description}")
            ExpenseStatusText(expense.status)
        }
        // Resubmit is offered only for a rejected claim that is not already loaded into the form.
        if (expense.status == "rejected" && !isEditing) {
            TextButton(onClick = onEditResubmit, modifier = Modifier.align(Alignment.End), content = LogTimeScreenSingletons.editResubmitButton)
        }
    }
}

@Composable
private fun ReceiptThumbnail(base64: String) {
    // Decoding is remembered for each string, so it does not run again on recomposition; when
    // decoding gives null, no thumbnail is drawn.
    val bitmap = remember(base64) { decodeDataUrlToImageBitmap(base64) }
    if (bitmap != null) {
        Image(
            bitmap = bitmap,
            contentDescription = "Receipt photo",
            modifier = Modifier.size(80.dp).clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
        )
    }
}
