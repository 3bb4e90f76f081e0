/*
 * Enumerates the four main app sections, each pairing a display label with a Material filled icon;
 * MainScaffold picks which section to show from these values.
 */
package com.renvibex.engineer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.ui.graphics.vector.ImageVector

enum class BottomDestination(val label: String, val icon: ImageVector) {
    HOME("Home", Icons.Filled.Home),
    TIMESHEET("Timesheet", Icons.Filled.Schedule),
    CHAT("Chat", Icons.Filled.Chat),
    VEHICLE_CHECK("Vehicle Check", Icons.Filled.DirectionsCar),
}
