package com.renvibex.engineer.ui.expenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.renvibex.engineer.data.model.Expense
import com.renvibex.engineer.ui.timesheet.ExpenseStatusText

/**
 * Every expense the engineer has submitted, newest date first, each with its date, amount,
 * description and status.
 */
@Composable
fun ExpensesOverviewScreen(
    model: ExpensesOverviewViewModel = viewModel()
) {
    val state by model.uiState.collectAsState()

    // The view model belongs to the activity and outlives this tab, so each visit reloads the list
    // to include expenses added on Log Time since.
    LaunchedEffect(Unit) { model.load() }

    LazyColumn(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(content = ExpensesOverviewScreenSingletons.title)
        state.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error) } }

        when {
            // Loading is checked first, so a reload shows the spinner in place of the list.
            state.isLoading -> item(content = ExpensesOverviewScreenSingletons.loadingIndicator)
            state.expenses.isEmpty() -> item(content = ExpensesOverviewScreenSingletons.emptyText)
            else -> items(state.expenses) { expense -> ExpenseOverviewRow(expense) }
        }
    }
}

@Composable
private fun ExpenseOverviewRow(expense: Expense) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(expense.date, style = MaterialTheme.typography.bodySmall)
            ExpenseStatusText(expense.status)
        }
        Text("£${"%.2f".format(expense.amount)} — ${expense.description}")
    }
}
