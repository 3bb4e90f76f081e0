package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

/**
 * A chat channel.
 */
data class ChatChannel(
    @DocumentId val id: String = "",
    val name: String = "",
    val description: String? = null,
    val createdBy: String = "",
    val members: List<String> = emptyList(),
    val createdAt: Timestamp? = null,
)
