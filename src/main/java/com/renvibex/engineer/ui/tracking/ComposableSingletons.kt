package com.renvibex.engineer.ui.tracking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label lambda is created once and shared, so every use passes the same instance.
 */
object TrackingScreenSingletons {
  internal val `lambda$758306142`: @Composable RowScope.() -> Unit = {
        Text(text = "Allow Location & Start Tracking")
      }

  internal val `lambda$454984775`: @Composable RowScope.() -> Unit = {
        Text(text = "End Day")
      }

  internal val `lambda$959896744`: @Composable RowScope.() -> Unit = {
        Text(text = "Start Tracking Again")
      }
}
