/*
 * Immutable screen state for team management, grouping the loaded people list, an add-member form,
 * inline editing of one existing member and the signed-in user's password change, each with its
 * own busy flag and result or error text.
 */
package com.renvibex.engineer.ui.team

import com.renvibex.engineer.data.model.Person

/**
 * Defaults describe the first render: loading is in progress, no form is open, a new member starts
 * with the "engineer" role, and a null editingId means no member is being edited.
 */
data class TeamUiState(
    val people: List<Person> = emptyList(),
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val showAddForm: Boolean = false,
    val newName: String = "",
    val newEmail: String = "",
    val newMobile: String = "",
    val newRoles: Set<String> = setOf("engineer"),
    val isAdding: Boolean = false,
    val addError: String? = null,
    val inviteReady: InviteDetails? = null,

    // Inline edit state for an existing member.
    val editingId: String? = null,
    val editEmail: String = "",
    val editName: String = "",
    val editMobile: String = "",
    val editRoles: Set<String> = emptySet(),
    val editActive: Boolean = true,
    val isSavingEdit: Boolean = false,
    val errorMessage: String? = null,
    val resetSentMessage: String? = null,

    // Own account.
    val currentUid: String? = null,
    val currentIsOwner: Boolean = false,
    val newPassword: String = "",
    val isChangingPassword: Boolean = false,
    val passwordChangedMessage: String? = null,
)
