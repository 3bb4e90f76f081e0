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
object ComposableSingletonsCommunityUpdatesScreen {
  /**
   * LazyItemScope receivers let these three be passed straight to a lazy list's item content. The
   * other lambdas take no receiver and fit plain slots such as labels and icons.
   */
  private val titleItem: @Composable (LazyItemScope.() -> Unit) = { Text("Community Updates", style = MaterialTheme.typography.headlineSmall) }

  private val loadingItem: @Composable (LazyItemScope.() -> Unit) = { CircularProgressIndicator() }

  private val emptyItem: @Composable (LazyItemScope.() -> Unit) = { Text("No updates posted yet.", color = MaterialTheme.colorScheme.onSurfaceVariant) }

  private val headlineLabel: @Composable () -> Unit = { Text("Headline") }

  private val bodyPlaceholder: @Composable () -> Unit = { Text("Share an update with the team — one point per line…") }

  private val youTubeLinkLabel: @Composable () -> Unit = { Text("YouTube link (optional)") }

  private val deleteIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete update") }

  private val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to updates") }

  private val editIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Edit, contentDescription = "Edit update") }

  /**
   * Kept apart from deleteIcon, although the content is identical, so either icon can change
   * without affecting the other screen.
   */
  private val detailDeleteIcon: @Composable () -> Unit = { Icon(imageVector = Icons.Filled.Delete, contentDescription = "Delete update") }

  /**
   * Each getter returns the same stored lambda on every read, so callers always receive one stable
   * instance. Compose can then treat the argument as unchanged and skip recomposing the slot.
   */
  val `lambda$_1834503572$app`: @Composable (LazyItemScope.() -> Unit)
    get() = titleItem

  val `lambda$1371209273$app`: @Composable (LazyItemScope.() -> Unit)
    get() = loadingItem

  val `lambda$_847342160$app`: @Composable (LazyItemScope.() -> Unit)
    get() = emptyItem

  val `lambda$1664780429$app`: @Composable () -> Unit
    get() = headlineLabel

  val `lambda$1199847812$app`: @Composable () -> Unit
    get() = bodyPlaceholder

  val `lambda$839388101$app`: @Composable () -> Unit
    get() = youTubeLinkLabel

  val `lambda$963378622$app`: @Composable () -> Unit
    get() = deleteIcon

  val `lambda$140751621$app`: @Composable () -> Unit
    get() = backIcon

  val `lambda$370186336$app`: @Composable () -> Unit
    get() = editIcon

  val `lambda$1959488215$app`: @Composable () -> Unit
    get() = detailDeleteIcon
}
