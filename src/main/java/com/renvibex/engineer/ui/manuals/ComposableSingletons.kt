package com.renvibex.engineer.ui.manuals

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shared, capture-free composable lambdas used by the training manuals screen.
 */
object TrainingManualsScreenSingletons {

    /**
     * Empty-state body for the manuals list, typed on LazyItemScope so it can be passed straight
     * to a lazy list item.
     */
    internal val `lambda$-475468478`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "No manuals added yet.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    internal val `lambda$-1713669799`: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator()
    }

    internal val `lambda$1388844578`: @Composable () -> Unit = {
        Text("YouTube link (optional)")
    }

    internal val `lambda$1647617645`: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Delete manual")
    }

    internal val `lambda$-30075082`: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = "Edit manual")
    }

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts.
     */
    internal val `lambda$-70223845`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to manuals")
    }

    internal val `lambda$-781594373`: @Composable () -> Unit = {
        Text("Title")
    }

    internal val `lambda$938053079`: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Delete manual")
    }

    /**
     * The escapes render an em dash and an ellipsis in this placeholder.
     */
    internal val `lambda$1822808259`: @Composable () -> Unit = {
        Text("List the steps \u2014 one per line\u2026")
    }

    internal val `lambda$-2145125753`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Install Manuals",
            style = MaterialTheme.typography.headlineSmall,
        )
    }

    internal val `lambda$-2038195356`: @Composable () -> Unit = {
        Text("Category (optional)")
    }

    /**
     * contentDescription is null because the Text beside it already gives the label, and the
     * leading space keeps that text apart from the icon. The RowScope receiver fits Row-based
     * slots such as button content.
     */
    internal val `lambda$261554910`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.AttachFile, contentDescription = null)
        Text(" Attach PDF / Word / Excel")
    }
}
