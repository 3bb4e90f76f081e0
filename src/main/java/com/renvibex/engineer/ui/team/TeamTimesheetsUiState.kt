/*
 * Holds the team timesheets screen state; by default it is loading, with no statuses and no error.
 */
package com.renvibex.engineer.ui.team

data class TeamTimesheetsUiState(
    val statuses: List<EngineerTimesheetStatus> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
