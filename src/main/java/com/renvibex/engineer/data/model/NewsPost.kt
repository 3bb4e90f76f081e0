/*
 * Holds a Firestore news post with a title, bullet points, an optional video id and its author;
 * @DocumentId fills id from the document's id when read.
 */
package com.renvibex.engineer.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId

data class NewsPost(
    @DocumentId val id: String = "",
    val title: String = "",
    val bullets: List<String> = emptyList(),
    val videoId: String? = null,
    val createdBy: String = "",
    val createdByName: String = "",
    val createdAt: Timestamp? = null,
)
