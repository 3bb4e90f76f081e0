/*
 * Gives composables a no-argument callback that forwards to saveNotes on the given view model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * One instance per viewModel survives recomposition.
 */
@Composable
internal fun rememberLogTimeSaveNotesAction(viewModel: LogTimeViewModel): () -> Unit =
    remember(viewModel) { LogTimeSaveNotesAction(viewModel) }

private class LogTimeSaveNotesAction(
    private val viewModel: LogTimeViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.saveNotes()
}
