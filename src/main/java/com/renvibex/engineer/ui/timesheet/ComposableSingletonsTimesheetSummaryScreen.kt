package com.renvibex.engineer.ui.timesheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each composable here is built once and shared across recompositions. The receiver decides
 * whether it serves as lazy list item content or as row content such as a button label.
 */
object ComposableSingletonsTimesheetSummaryScreen {
    internal val `lambda$2103403805`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Timesheets",
                style = MaterialTheme.typography.headlineSmall,
            )
        }

    /**
     * The seven in this heading is plain text. If the number of entries shown changes, this string
     * must be updated to match.
     */
    internal val `lambda$795170533`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Hours — last 7 entries",
                style = MaterialTheme.typography.titleMedium,
            )
        }

    internal val `lambda$-1353953054`: @Composable LazyItemScope.() -> Unit =
        {
            CircularProgressIndicator()
        }

    internal val `lambda$-1358020711`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "No timesheet entries yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal val `lambda$2015493716`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Create / View Timesheet",
            )
        }

    internal val `lambda$-2132112679`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Export This Week",
            )
        }
}
