/*
 * Holds fixed pieces of the timesheet summary screen as composable lambdas created once on an
 * object. LazyItemScope values fit lazy list items and RowScope values fit button content.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object TimesheetSummaryScreenSingletons {
    internal val title: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Timesheets",
                style = MaterialTheme.typography.headlineSmall,
            )
        }

    /**
     * The heading names a window of the last seven entries, but only the label lives here, and
     * nothing in this code applies that count.
     */
    internal val hoursHeading: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Hours — last 7 entries",
                style = MaterialTheme.typography.titleMedium,
            )
        }

    internal val loadingIndicator: @Composable LazyItemScope.() -> Unit =
        {
            CircularProgressIndicator()
        }

    /**
     * The muted colour sets this empty-state message apart from real entries.
     */
    internal val emptyText: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "No timesheet entries yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal val createButton: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Create / View Timesheet",
            )
        }

    /**
     * This is only the button label, and the export action belongs to whichever button hosts it.
     */
    internal val exportButton: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Export This Week",
            )
        }
}
