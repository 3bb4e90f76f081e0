/*
 * Firestore record of a training manual: titled steps, photos, an optional video and attachments,
 * plus author details and timestamps.
 */
package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

data class TrainingManual(
    @DocumentId
    val id: String = "",
    val title: String = "",
    val category: String? = null,
    val steps: List<String> = emptyList(),
    val photos: List<String> = emptyList(),
    val videoId: String? = null,
    val attachments: List<ManualAttachment> = emptyList(),
    val createdBy: String = "",
    val createdByName: String = "",
    val createdAt: Timestamp? = null,
    val updatedAt: Timestamp? = null
)
