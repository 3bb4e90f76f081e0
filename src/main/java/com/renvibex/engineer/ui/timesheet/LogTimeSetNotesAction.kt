/*
 * Gives composables a String callback that passes notes text to setNotes on the view model; saving
 * is the separate saveNotes action.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun rememberLogTimeSetNotesAction(viewModel: LogTimeViewModel): (String) -> Unit =
    remember(viewModel) { LogTimeSetNotesAction(viewModel) }

private class LogTimeSetNotesAction(
    private val viewModel: LogTimeViewModel,
) : (String) -> Unit {
    override fun invoke(notes: String) = viewModel.setNotes(notes)
}
