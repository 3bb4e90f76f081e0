package com.renvibex.engineer.ui.manuals

import com.renvibex.engineer.data.model.ManualAttachment
import com.renvibex.engineer.data.model.TrainingManual
import com.renvibex.engineer.util.PickedDocument

/**
 * UI state for the Training Manuals screen. Holds the manuals list, the
 * form fields, the user's identity and the attachment state.
 *
 * [editingManualId] is the id of the manual being edited, if any.
 * [existingAttachments] lists that manual's current attachments, and
 * [removedAttachmentIds] holds the ids of those marked for removal.
 */
data class TrainingManualsUiState(
    val manuals: List<TrainingManual> = emptyList(),
    val isLoading: Boolean = true,
    val authorName: String = "",
    val currentUid: String? = null,
    val isOwner: Boolean = false,
    val showForm: Boolean = false,
    val title: String = "",
    val category: String = "",
    val bodyText: String = "",
    val videoUrl: String = "",
    val photos: List<String> = emptyList(),
    val photoBusy: Boolean = false,
    val pendingAttachments: List<PickedDocument> = emptyList(),
    val attachmentBusy: Boolean = false,
    val attachError: String? = null,
    val isPosting: Boolean = false,
    val postError: String? = null,
    // Edit mode:
    val editingManualId: String? = null,
    val existingAttachments: List<ManualAttachment> = emptyList(),
    val removedAttachmentIds: List<String> = emptyList()
)
