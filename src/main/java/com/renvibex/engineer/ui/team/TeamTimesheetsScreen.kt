/*
 * Shows, for each engineer, when they last logged time and which days they have no timesheet entry
 * for, as a scrolling list. The screen collects the view model's UI state, asks it to load each
 * time the screen enters composition, and then picks one body: a spinner while loading, an
 * empty-list message, or one card per status. An error line, when present, is emitted before and
 * alongside that body. Each card is drawn by EngineerStatusRow, which turns the missing ISO dates
 * into short weekday names through dayLabel.
 */
package com.renvibex.engineer.ui.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.ui.components.AvatarCircle
import com.renvibex.engineer.ui.components.SectionCard
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun TeamTimesheetsScreen(
    onBack: () -> Unit,
    viewModel: TeamTimesheetsViewModel = viewModel(),
) {
    // Delegating through collectAsState makes every new uiState value trigger a recomposition with
    // the latest state.
    val state by viewModel.uiState.collectAsState()
    // The view model belongs to the activity and outlives this screen, so each opening reloads the
    // people and days changed since.
    LaunchedEffect(Unit) { viewModel.load() }
    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
                Text("Team Timesheets", style = MaterialTheme.typography.headlineSmall)
            }
        }
        item {
            Text(
                "Timesheet status for this week",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The error item is independent of the branch below, so an error can show above a spinner
        // or above a list of rows.
        state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }
        // Loading wins over any statuses already held, and the empty message appears only once
        // loading has finished with no rows.
        if (state.isLoading) item { CircularProgressIndicator() }
        else if (state.statuses.isEmpty()) item { Text("No engineers on this building.", color = MaterialTheme.colorScheme.onSurfaceVariant) }
        else items(state.statuses) { row -> EngineerStatusRow(row) }
    }
}

@Composable
private fun EngineerStatusRow(status: EngineerTimesheetStatus) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // The initial comes from the name, falling back to the e-mail for a null or blank name.
            AvatarCircle((status.person.name?.takeIf { it.isNotBlank() } ?: status.person.email).firstOrNull()?.toString() ?: "?", photoUrl = status.person.photoUrl, size = 40.dp)
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                // Blank names fall back to the e-mail address
                Text(status.person.name?.ifBlank { status.person.email } ?: status.person.email, fontWeight = FontWeight.SemiBold)
                // The last logged date is shown as the raw string, unlike the missing days, which
                // are reduced to weekday names.
                Text(
                    text = status.lastLoggedDate?.let { "Last logged $it" } ?: "No entries yet",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        if (status.missingDates.isEmpty()) {
            Text("All caught up", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 8.dp))
        } else {
            Text(
                text = "Missing: ${status.missingDates.joinToString(", ") { dayLabel(it) }}",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}

private fun dayLabel(isoDate: String): String {
    // ISO_LOCAL_DATE expects yyyy-MM-dd; any other string makes parse throw a
    // DateTimeParseException while the card is composed.
    val d = LocalDate.parse(isoDate, DateTimeFormatter.ISO_LOCAL_DATE)
    // The short weekday name follows the device's default locale, so labels change language with
    // it.
    return d.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault())
}
