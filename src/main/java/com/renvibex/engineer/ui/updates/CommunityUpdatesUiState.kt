/*
 * Holds one immutable snapshot of the updates screen: the loaded posts, the viewer's identity and
 * permissions, and the fields of the post form.
 */
package com.renvibex.engineer.ui.updates

import com.renvibex.engineer.data.model.NewsPost

data class CommunityUpdatesUiState(
    val posts: List<NewsPost> = emptyList(),
    val isLoading: Boolean = true,
    val canPost: Boolean = false,
    val currentUid: String? = null,
    val isOwner: Boolean = false,
    val authorName: String = "",
    val showForm: Boolean = false,
    val title: String = "",
    val bodyText: String = "",
    val videoUrl: String = "",
    val isPosting: Boolean = false,
    val errorMessage: String? = null,
    val editingPostId: String? = null,
)
