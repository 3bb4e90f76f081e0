/*
 * Gives composables a String callback that hands the site name as is to setNewJobSiteName on the
 * view model.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Keyed only on viewModel for reuse.
 */
@Composable
internal fun rememberLogTimeSetNewJobSiteNameAction(
    viewModel: LogTimeViewModel,
): (String) -> Unit = remember(viewModel) { LogTimeSetNewJobSiteNameAction(viewModel) }

private class LogTimeSetNewJobSiteNameAction(
    private val viewModel: LogTimeViewModel,
) : (String) -> Unit {
    override fun invoke(name: String) = viewModel.setNewJobSiteName(name)
}
