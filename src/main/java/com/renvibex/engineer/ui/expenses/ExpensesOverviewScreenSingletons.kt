package com.renvibex.engineer.ui.expenses

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Cache of composable singletons for expenses overview screen.
 *
 * Each value is one stateless LazyItemScope item body, held as a single shared instance so
 * callers reuse it rather than building a new lambda each composition.
 */
object ExpensesOverviewScreenSingletons {
    val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator()
    }
    val emptyText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "No expenses submitted yet.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    val title: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Expenses",
            style = MaterialTheme.typography.headlineSmall,
        )
    }
}
