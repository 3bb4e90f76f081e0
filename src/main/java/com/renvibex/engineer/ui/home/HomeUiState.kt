/*
 * Immutable snapshot of home screen data; defaults give a blank name, no roles or photo, and every
 * flag false.
 */
package com.renvibex.engineer.ui.home

data class HomeUiState(
    val name: String = "",
    val roles: List<String> = emptyList(),
    val photoUrl: String? = null,
    val photoBusy: Boolean = false,
    val hasUnreadUpdates: Boolean = false,
    val hasUnreadManuals: Boolean = false,
    val isClockedIn: Boolean = false,
)
