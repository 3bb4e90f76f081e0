/*
 * Defines opaque ARGB color constants for the app's dark and light Material color schemes, plus
 * accent, error and warning tones.
 */
package com.renvibex.engineer.ui.theme

import androidx.compose.ui.graphics.Color

val AccentTeal = Color(0xFF24E6A8)

/**
 * Serves as the light scheme's primary in place of the brighter AccentTeal.
 */
val AccentTealDark = Color(0xFF0F9D72)

val AccentBlue = Color(0xFF2F7DD1)

val DarkBackground = Color(0xFF050607)
val DarkSurface = Color(0xFF111417)
val DarkSurfaceVariant = Color(0xFF171B1F)
val DarkOnSurface = Color(0xFFE7E9EC)
val DarkOnSurfaceMuted = Color(0xFF8B95A1)
val DarkOnAccent = Color(0xFF04120C)
val DarkPrimaryContainer = Color(0xFF123A2E)

val LightBackground = Color(0xFFF5F6F7)
val LightSurface = Color(0xFFFFFFFF)
val LightSurfaceVariant = Color(0xFFF2F3F5)
val LightOnSurface = Color(0xFF0D1117)
val LightOnSurfaceMuted = Color(0xFF5B6472)

val ErrorRed = Color(0xFFEF5350)
val ErrorRedLight = Color(0xFFD9433F)
val WarnAmber = Color(0xFFF5A524)
