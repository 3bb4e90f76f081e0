/*
 * Builds the app's Material 3 theme. Two fixed color schemes are assembled from the Color.kt
 * constants. EngineerTechToolsTheme picks one by its dark flag and wraps the content in
 * MaterialTheme with it and the shared Typography.
 */
package com.renvibex.engineer.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

private val DarkColorScheme = darkColorScheme(
    primary = AccentTeal,
    onPrimary = DarkOnAccent,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = AccentTeal,
    secondary = DarkOnSurfaceMuted,
    background = DarkBackground,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceMuted,
    error = ErrorRed
)

/**
 * Slots not named here, such as primaryContainer, keep lightColorScheme's defaults, unlike the
 * dark scheme, which sets them.
 */
private val LightColorScheme = lightColorScheme(
    primary = AccentTealDark,
    onPrimary = LightSurface,
    secondary = LightOnSurfaceMuted,
    background = LightBackground,
    onBackground = LightOnSurface,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceMuted,
    error = ErrorRedLight
)

@Composable
fun EngineerTechToolsTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, so callers can force either scheme by passing it.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        typography = Typography,
        content = content
    )
}
