/*
 * Gives composables a no-argument callback that forwards to addJob on the given view model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The same instance is returned across recompositions until viewModel changes.
 */
@Composable
internal fun rememberLogTimeAddJobAction(viewModel: LogTimeViewModel): () -> Unit =
    remember(viewModel) { LogTimeAddJobAction(viewModel) }

private class LogTimeAddJobAction(
    private val viewModel: LogTimeViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.addJob()
}
