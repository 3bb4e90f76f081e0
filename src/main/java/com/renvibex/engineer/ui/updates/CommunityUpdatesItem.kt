/*
 * Renders one post of a lazy list as an UpdateCard, looking it up by index in the list this
 * instance was built with. Delete goes to the view model by post id, and opening writes the post
 * into the shared selectedPost state.
 */
package com.renvibex.engineer.ui.updates

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.renvibex.engineer.data.model.NewsPost

internal class CommunityUpdatesItem(
    private val items: List<NewsPost>,
    private val viewModel: CommunityUpdatesViewModel,
    private val state: State<CommunityUpdatesUiState>,
    private val selectedPost: MutableState<NewsPost?>,
) {
    // Owners may manage every post, other users only the ones they created.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = UpdateCard(
        post = items[index],
        canDelete = state.value.run { isOwner || items[index].createdBy == currentUid },
        onDelete = { viewModel.deletePost(items[index].id) },
        onOpen = { selectedPost.value = items[index] },
    )
}
