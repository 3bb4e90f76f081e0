package com.renvibex.engineer.ui.updates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the community updates screen. */
object CommunityUpdatesScreenSingletons {
  /**
   * LazyItemScope receivers let these three be passed straight to a lazy list's item content. The
   * other lambdas take no receiver and fit plain slots such as labels and icons.
   */
  val titleItem: @Composable (LazyItemScope.() -> Unit) = { Text("Community Updates", style = MaterialTheme.typography.headlineSmall) }

  val loadingItem: @Composable (LazyItemScope.() -> Unit) = { CircularProgressIndicator() }

  val emptyItem: @Composable (LazyItemScope.() -> Unit) = { Text("No updates posted yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }

  val headlineLabel: @Composable () -> Unit = { Text("Headline") }

  val bodyPlaceholder: @Composable () -> Unit = { Text("Share an update with the team — one point per line…") }

  val youTubeLinkLabel: @Composable () -> Unit = { Text("YouTube link (optional)") }

  val deleteIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete update") }

  val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to updates") }

  val editIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Edit, contentDescription = "Edit update") }

  /**
   * Kept apart from deleteIcon, although the content is identical, so either icon can change
   * without affecting the other screen.
   */
  val detailDeleteIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete update") }
}
