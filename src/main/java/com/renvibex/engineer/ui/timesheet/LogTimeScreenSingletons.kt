/*
 * Holds fixed pieces of the log-time screen's UI as composable lambdas stored on an object, so
 * each piece is one lambda instance instead of a new one built on each call. The receiver type
 * decides where each value fits: LazyItemScope values match lazy list item content, RowScope
 * values match a button's content slot, and the no-receiver values match plain slots such as a
 * text field label. None takes arguments or reads state, and only the theme's typography and
 * colours change how they look.
 */
package com.renvibex.engineer.ui.timesheet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object LogTimeScreenSingletons {
    /**
     * The headline style is read from MaterialTheme during composition, so the title follows
     * whatever theme wraps the screen.
     */
    internal val title: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Timesheet",
                style = MaterialTheme.typography.headlineSmall,
            )
        }

    /**
     * This is an indeterminate spinner with no progress value, shown while data loads.
     */
    internal val loadingIndicator: @Composable LazyItemScope.() -> Unit =
        {
            CircularProgressIndicator()
        }

    internal val jobsHeading: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Jobs",
                style = MaterialTheme.typography.titleMedium,
            )
        }

    /**
     * The muted onSurfaceVariant colour marks this as an empty-state message rather than content.
     */
    internal val noJobsText: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "No jobs added yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * This has no receiver, so it fits a plain composable slot such as a field label rather than a
     * list item.
     */
    internal val siteNameLabel: @Composable () -> Unit =
        {
            Text(
                text = "Site name",
            )
        }

    /**
     * The hint text is a fixed English string, not a string resource.
     */
    internal val gpsTimesHint: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Times fill in automatically from GPS tracking once you end the day — tap a time to correct it.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    internal val notesLabel: @Composable () -> Unit =
        {
            Text(
                text = "Notes",
            )
        }

    /**
     * The 8dp of vertical padding keeps neighbouring items from sitting flush against the rule.
     */
    internal val divider: @Composable LazyItemScope.() -> Unit =
        {
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        }

    internal val expensesHeading: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Expenses for this day",
                style = MaterialTheme.typography.titleMedium,
            )
        }

    internal val noExpensesText: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "No expenses logged for this date.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal val editingRejectedHint: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Editing a claim marked unpaid — update it and resubmit for another review.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    /**
     * The currency symbol is fixed in the label, and nothing here formats or checks the amount.
     */
    internal val amountLabel: @Composable () -> Unit =
        {
            Text(
                text = "Amount (£)",
            )
        }

    internal val descriptionLabel: @Composable () -> Unit =
        {
            Text(
                text = "Description",
            )
        }

    internal val cancelEditExpenseButton: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Cancel",
            )
        }

    /**
     * This has the same content as cancelEditExpenseButton but is a separate lambda instance, so
     * either can change without affecting the other.
     */
    internal val timePickerCancelButton: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Cancel",
            )
        }

    internal val timePickerOkButton: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "OK",
            )
        }

    internal val editResubmitButton: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Edit & Resubmit",
            )
        }
}
