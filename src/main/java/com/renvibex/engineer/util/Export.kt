package com.renvibex.engineer.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.renvibex.engineer.data.model.Expense
import com.renvibex.engineer.data.model.TimesheetDay
import com.renvibex.engineer.data.model.totalHours

/**
 * Shares the given days as plain text through the system chooser: the engineer's name, each
 * day's date and hours, then the expenses with their amounts and total.
 */
fun exportAndShareWeek(context: Context, engineerName: String, days: List<TimesheetDay>, expenses: List<Expense>) {
    val text = buildString {
        appendLine("Timesheet: $engineerName")
        appendLine()
        days.forEach { day -> appendLine("${day.date}: ${"%.2f".format(day.totalHours())} h") }
        appendLine()
        appendLine("Expenses")
        expenses.forEach { e -> appendLine("${e.date} ${e.description}: £${"%.2f".format(e.amount)}") }
        append("Total expenses: £%.2f".format(expenses.sumOf { it.amount }))
    }
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "Timesheet: $engineerName")
        putExtra(Intent.EXTRA_TEXT, text)
    }
    val chooser = Intent.createChooser(send, "Export this week")
    // Outside an Activity there is no task to start the chooser in.
    if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
