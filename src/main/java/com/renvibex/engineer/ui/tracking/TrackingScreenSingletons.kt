/*
 * Holds fixed Compose RowScope lambdas with the tracking screen's button labels, kept as single
 * values so every caller reuses the same instance.
 */
package com.renvibex.engineer.ui.tracking

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object TrackingScreenSingletons {
  internal val allowLocationButton: @Composable RowScope.() -> Unit = {
        Text(text = "Allow Location & Start Tracking")
      }

  internal val endDayButton: @Composable RowScope.() -> Unit = {
        Text(text = "End Day")
      }

  internal val startAgainButton: @Composable RowScope.() -> Unit = {
        Text(text = "Start Tracking Again")
      }
}
