/*
 * Shows a scrollable weekly summary: an expenses total card, an optional error, then a spinner, an
 * empty message or one hour bar per recent day, followed by create and export buttons. It reads
 * everything from the view model's uiState flow, so each new state redraws the list. The longest
 * day is worked out here and handed to HourBarRow, which draws a grey track with a filled part
 * sized against it. The export button appears only when there are days to send.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.renvibex.engineer.data.model.TimesheetDay
import com.renvibex.engineer.data.model.totalHours
import com.renvibex.engineer.ui.components.SectionCard
import com.renvibex.engineer.util.exportAndShareWeek

@Composable
fun TimesheetSummaryScreen(
    onCreateTimesheet: () -> Unit,
    model: TimesheetSummaryViewModel = viewModel()
) {
    // Collecting the flow as Compose state means each state the view model emits triggers a
    // recomposition of the list below.
    val state by model.uiState.collectAsState()
    val context = LocalContext.current
    // The view model belongs to the activity and outlives this screen, so coming back from the
    // detail reloads the days and totals logged there.
    LaunchedEffect(Unit) { model.load() }
    // Longest day sets the full bar width; never below one hour.
    val maxHours = remember(state.recentDays) {
        // Keyed on recentDays, so it is recomputed only when the list changes. For days of 7.5 h
        // and 3 h this gives 7.5; if every day has 0 h the 0.0 is raised to 1.0; an empty list
        // gives null from maxOfOrNull and falls back to 1.0.
        state.recentDays.maxOfOrNull { it.totalHours() }?.coerceAtLeast(1.0) ?: 1.0
    }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Spacer(Modifier.height(8.dp)) }

        item {
            SectionCard {
                Text("Total Expenses", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Always two decimals, so a total of 12.5 shows as £12.50.
                Text("£%.2f".format(state.totalExpenses), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
            }
        }

        item { Spacer(Modifier.height(4.dp)) }

        // The error line is added before the when below, so it is shown alongside the spinner, the
        // empty message or the day bars.
        state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }

        when {
            // Loading is checked first, so days already in state are hidden behind the spinner
            // while a reload runs.
            state.isLoading -> item { CircularProgressIndicator(Modifier.padding(16.dp)) }
            state.recentDays.isEmpty() -> item { Text("No entries yet. Create your first timesheet to see totals here.") }
            else -> {
                items(state.recentDays) { day ->
                    HourBarRow(day = day, maxHours = maxHours)
                }
            }
        }

        item {
            Button(
                onClick = onCreateTimesheet,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
            ) { Text("Create timesheet") }
        }

        // This depends only on recentDays and not on isLoading, so the button stays visible during
        // a reload if earlier days are still in state.
        if (state.recentDays.isNotEmpty()) {
            item {
                OutlinedButton(
                    onClick = { exportAndShareWeek(context, state.engineerName, state.recentDays, state.expenses) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Export this week")
                }
            }
        }
    }
}

@Composable
private fun HourBarRow(day: TimesheetDay, maxHours: Double) {
    val hours = day.totalHours()
    // A 3 h day against a 7.5 h maximum fills 0.4 of the track. A 0 h day is raised to 0.02 so a
    // sliver still shows, and the 1.0 cap stops a bar overflowing the track.
    val fraction = (hours / maxHours).coerceIn(0.02, 1.0).toFloat()
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            Text(day.date, style = MaterialTheme.typography.bodySmall)
            Text("%.1f h".format(hours), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
        ) {
            // The fill has the same height and corner radius as the track, so it sits flush inside
            // it.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(MaterialTheme.colorScheme.primary)
            )
        }
    }
}
