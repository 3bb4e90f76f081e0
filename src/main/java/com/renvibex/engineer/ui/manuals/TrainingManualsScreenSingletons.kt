/*
 * Holds fixed pieces of screen content (empty-list text, spinner, icons, field labels, heading and
 * attach-button content) as composable lambdas stored in vals. Each lambda is built once, when the
 * object is first accessed, and the same instance is handed to each caller. None of them read or
 * keep state, so there is no required call order.
 */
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
     * The LazyItemScope receiver lets this lambda be passed directly as the content of a lazy-list
     * item.
     */
    internal val emptyText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "No manuals added yet.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    /**
     * This uses the same receiver type as emptyText, so either one can fill the same item slot.
     */
    internal val loadingIndicator: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator()
    }

    internal val videoUrlLabel: @Composable () -> Unit = {
        Text("YouTube link (optional)")
    }

    internal val deleteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Delete manual")
    }

    internal val editIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Edit, contentDescription = "Edit manual")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to manuals")
    }

    internal val titleLabel: @Composable () -> Unit = {
        Text("Title")
    }

    /**
     * This has the same icon and description as deleteIcon but is a separate instance.
     */
    internal val detailDeleteIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Delete, contentDescription = "Delete manual")
    }

    /**
     * The escapes are an em dash and an ellipsis character.
     */
    internal val stepsPlaceholder: @Composable () -> Unit = {
        Text("List the steps \u2014 one per line\u2026")
    }

    internal val title: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Install Manuals",
            style = MaterialTheme.typography.headlineSmall,
        )
    }

    internal val categoryLabel: @Composable () -> Unit = {
        Text("Category (optional)")
    }

    /**
     * The RowScope receiver places the icon and text side by side. The leading space in the text
     * separates it from the icon. The icon has a null description because the text already names
     * the action.
     */
    internal val attachButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.AttachFile, contentDescription = null)
        Text(" Attach PDF / Word / Excel")
    }
}
