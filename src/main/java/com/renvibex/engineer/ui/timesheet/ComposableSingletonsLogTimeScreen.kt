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

/**
 * Each value is a stateless composable stored once in this object, so every caller reuses the same
 * lambda instance instead of creating a new one on each recomposition. The receiver type decides
 * where each one can be passed.
 */
object ComposableSingletonsLogTimeScreen {
    /**
     * A LazyItemScope receiver means this can only be used as item content inside a lazy list.
     */
    internal val `lambda$474784151`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Timesheet",
                style = MaterialTheme.typography.headlineSmall,
            )
        }

    internal val `lambda$-717130510`: @Composable LazyItemScope.() -> Unit =
        {
            CircularProgressIndicator()
        }

    internal val `lambda$1191219259`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Jobs",
                style = MaterialTheme.typography.titleMedium,
            )
        }

    internal val `lambda$-406464362`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "No jobs added yet.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    /**
     * With no receiver, this fits any plain composable slot, such as a text field label.
     */
    internal val `lambda$-30669712`: @Composable () -> Unit =
        {
            Text(
                text = "Site name",
            )
        }

    /**
     * The hint says times are filled from GPS tracking when the day ends, so manual edits are
     * corrections rather than the main way of entering times.
     */
    internal val `lambda$587899763`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Times fill in automatically from GPS tracking once you end the day — tap a time to correct it.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    internal val `lambda$861283726`: @Composable () -> Unit =
        {
            Text(
                text = "Notes",
            )
        }

    internal val `lambda$291073231`: @Composable LazyItemScope.() -> Unit =
        {
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        }

    internal val `lambda$1090647760`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Expenses for this day",
                style = MaterialTheme.typography.titleMedium,
            )
        }

    internal val `lambda$817777513`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "No expenses logged for this date.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

    internal val `lambda$1617352042`: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Editing a claim marked unpaid — update it and resubmit for another review.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }

    /**
     * The currency appears only in this label text. Nothing here formats or converts the amount.
     */
    internal val `lambda$288539627`: @Composable () -> Unit =
        {
            Text(
                text = "Amount (£)",
            )
        }

    internal val `lambda$1088114156`: @Composable () -> Unit =
        {
            Text(
                text = "Description",
            )
        }

    /**
     * A RowScope receiver fits button content, which lays its children out in a row.
     */
    internal val `lambda$254963397`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Cancel",
            )
        }

    internal val `lambda$-1393704447`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Cancel",
            )
        }

    internal val `lambda$548762858`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "OK",
            )
        }

    internal val `lambda$255811175`: @Composable RowScope.() -> Unit =
        {
            Text(
                text = "Edit & Resubmit",
            )
        }
}
