/*
 * Holds fixed composable lambdas for the sign-out dialog, the photo options and the two icons in
 * one object. Each value is built once, so callers pass the same lambda instance every time rather
 * than a new one. The two button lambdas take a RowScope receiver so they can fill slots that
 * supply one.
 */
package com.renvibex.engineer.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object HomeScreenSingletons {
    val signOutConfirmButton: @Composable RowScope.() -> Unit = {
        Text("Sign Out")
    }

    val signOutCancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    val signOutDialogTitle: @Composable () -> Unit = {
        Text("Sign out?")
    }

    val changePhotoText: @Composable () -> Unit = {
        Text("Change photo")
    }

    val removePhotoText: @Composable () -> Unit = {
        Text("Remove photo")
    }

    /**
     * Both icons take their tint from the theme's onPrimary colour, which is read when they
     * compose, so they follow theme changes.
     */
    val notificationsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Notifications,
            contentDescription = "Notifications",
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }

    val signOutIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.Logout,
            contentDescription = "Sign out",
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }
}
