/*
 * Shows a feed of community updates drawn from the view model's state, lets permitted users write
 * or edit a post, and replaces the whole list with a detail view when a post is tapped.
 * CommunityUpdatesScreen collects uiState and hands it, with the model, to UpdateComposer, whose
 * fields and button call the model's setters and submit. UpdateCard and UpdateDetailScreen only
 * receive data and callbacks. The delete and edit permissions are worked out here from isOwner,
 * currentUid and each post's createdBy, and the open post is held in local remembered state rather
 * than in the model.
 */
package com.renvibex.engineer.ui.updates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.renvibex.engineer.data.model.NewsPost
import com.renvibex.engineer.ui.components.AvatarCircle
import com.renvibex.engineer.ui.components.PostCard
import com.renvibex.engineer.ui.components.SectionCard
import com.renvibex.engineer.ui.components.WatchVideoIndicator
import com.renvibex.engineer.ui.components.YoutubeVideoPlayer

@Composable
fun CommunityUpdatesScreen(model: CommunityUpdatesViewModel = viewModel()) {
    // collectAsState recomposes this function on every new uiState emission, and every branch
    // below reads this one snapshot.
    val state by model.uiState.collectAsState()
    // Holds the post object captured when it was tapped, so the detail view keeps showing that
    // copy even if state.posts later changes.
    var selectedPost by remember { mutableStateOf<NewsPost?>(null) }

    // Copied into a local val because a delegated var cannot be smart-cast, and the lambdas below
    // need a non-null NewsPost.
    val openPost = selectedPost
    if (openPost != null) {
        // Delete is allowed for the owner or the post's author, edit only for the author; for
        // example, an owner viewing someone else's post sees Delete but not Edit.
        UpdateDetailScreen(
            post = openPost,
            canDelete = state.isOwner || openPost.createdBy == state.currentUid,
            canEdit = openPost.createdBy == state.currentUid,
            onDelete = {
                model.deletePost(openPost.id)
                selectedPost = null
            },
            onEdit = {
                model.startEdit(openPost)
                selectedPost = null
            },
            onBack = { selectedPost = null },
        )
        // Returning here skips the list entirely while a post is open; clearing selectedPost
        // brings the list back on the next recomposition.
        return
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Text("Community Updates", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        }

        if (state.canPost) {
            item {
                // While an edit is in progress the button cancels the edit, and otherwise it
                // toggles the form, so one button serves both flows.
                OutlinedButton(
                    onClick = {
                        if (state.editingPostId != null) model.cancelEdit()
                        else model.toggleForm()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // The icon depends only on showForm, while the label below checks
                    // editingPostId first, so an edit always reads Cancel Edit.
                    Icon(if (state.showForm) Icons.Filled.Close else Icons.Filled.Add, contentDescription = null)
                    Text(
                        when {
                            state.editingPostId != null -> " Cancel Edit"
                            state.showForm -> " Cancel"
                            else -> " Post an Update"
                        }
                    )
                }
            }
        }

        // Shown whenever showForm is set, without checking canPost again.
        if (state.showForm) {
            item {
                UpdateComposer(state, model)
            }
        }

        // Loading takes precedence: while isLoading is true the spinner replaces both the empty
        // message and any posts already in state.
        if (state.isLoading) {
            item {
                CircularProgressIndicator()
            }
        } else if (state.posts.isEmpty()) {
            item {
                Text("No updates yet.", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            // Uses the same owner-or-author rule as the detail view; Edit is offered only from the
            // detail view.
            items(state.posts) { post ->
                val canDelete = state.isOwner || post.createdBy == state.currentUid
                UpdateCard(
                    post = post,
                    canDelete = canDelete,
                    onDelete = { model.deletePost(post.id) },
                    onOpen = { selectedPost = post },
                )
            }
        }
    }
}

@Composable
private fun UpdateComposer(state: CommunityUpdatesUiState, model: CommunityUpdatesViewModel) {
    SectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Uses the first character of the name as the avatar letter, falling back to "?" for
            // an empty name; "Maya" gives "M".
            AvatarCircle(state.authorName.firstOrNull()?.toString() ?: "?", size = 36.dp)
            Text(state.authorName, modifier = Modifier.padding(start = 10.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        }
        OutlinedTextField(
            value = state.title,
            onValueChange = model::setTitle,
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            placeholder = { Text("Update title") },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
        OutlinedTextField(
            value = state.bodyText,
            onValueChange = model::setBodyText,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            placeholder = { Text("Add details for this update") },
            singleLine = false,
            minLines = 4,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
        OutlinedTextField(
            value = state.videoUrl,
            onValueChange = model::setVideoUrl,
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            placeholder = { Text("YouTube URL") },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
            ),
        )
        // The error text sits just above the submit button and appears only while errorMessage is
        // non-null.
        if (state.errorMessage != null) {
            Text(state.errorMessage, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp))
        }
        // Enabled only when not already posting and both title and body contain non-whitespace
        // text; the video URL is optional. A title of "  " keeps it disabled.
        Button(
            onClick = model::submit,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            enabled = !state.isPosting && state.title.isNotBlank() && state.bodyText.isNotBlank(),
        ) {
            // Posting wins over editing, so a save in progress also reads "Posting…".
            Text(if (state.isPosting) "Posting…" else if (state.editingPostId != null) "Save Changes" else "Post")
        }
    }
}

/**
 * Renders one feed entry whose whole card opens the post, with a Delete button only when canDelete
 * is true; the IconButton handles its own tap.
 */
@Composable
internal fun UpdateCard(post: NewsPost, canDelete: Boolean, onDelete: () -> Unit, onOpen: () -> Unit) {
    PostCard(
        modifier = Modifier.clickable(onClick = onOpen),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AvatarCircle(post.createdByName.firstOrNull()?.toString() ?: "?", size = 36.dp)
            Column(modifier = Modifier.padding(start = 10.dp).weight(1f)) {
                Text(post.createdByName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                Text("posted an update", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            if (canDelete) {
                IconButton(onClick = onDelete) {
                    Icon(Icons.Filled.Delete, contentDescription = "Delete")
                }
            }
        }
        Text(post.title, modifier = Modifier.padding(top = 10.dp, bottom = 4.dp), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // Keyed by post.id so a lazy-list slot reused for another post starts with no overflow
        // flag; the flag is set from onTextLayout after layout, so "Read more" appears on the
        // following recomposition.
        var hasOverflow by remember(post.id) { mutableStateOf(false) }
        Text(
            post.bullets.joinToString("  •  "),
            overflow = TextOverflow.Ellipsis,
            maxLines = PREVIEW_LINES,
            onTextLayout = { hasOverflow = it.hasVisualOverflow },
        )
        if (hasOverflow) {
            Text("Read more", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(top = 4.dp))
        }
        // The feed shows only a marker for posts with a video; the player itself appears only in
        // the detail view.
        if (post.videoId != null) {
            WatchVideoIndicator(modifier = Modifier.padding(top = 8.dp))
        }
    }
}

/**
 * Stateless full view of one post: the back, edit and delete buttons only call the callbacks, and
 * the caller decides what they change.
 */
@Composable
private fun UpdateDetailScreen(
    post: NewsPost,
    canDelete: Boolean,
    canEdit: Boolean,
    onDelete: () -> Unit,
    onEdit: () -> Unit,
    onBack: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
                Text("Update", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                if (canEdit) {
                    IconButton(onClick = onEdit) {
                        Icon(Icons.Filled.Edit, contentDescription = "Edit")
                    }
                }
                if (canDelete) {
                    IconButton(onClick = onDelete) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete")
                    }
                }
            }
        }
        item {
            PostCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    AvatarCircle(post.createdByName.firstOrNull()?.toString() ?: "?", size = 36.dp)
                    Column(modifier = Modifier.padding(start = 10.dp)) {
                        Text(post.createdByName, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        Text("posted an update", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
                Text(post.title, modifier = Modifier.padding(top = 12.dp, bottom = 6.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                // Unlike the card preview, each bullet gets its own line with no truncation.
                post.bullets.forEach { bullet ->
                    Text("• $bullet", modifier = Modifier.padding(vertical = 3.dp))
                }
            }
        }
        if (post.videoId != null) {
            item {
                // The player gets a fixed 220dp height at full width.
                YoutubeVideoPlayer(videoId = post.videoId, modifier = Modifier.fillMaxWidth().height(220.dp))
            }
        }
    }
}

/**
 * Number of preview lines on a feed card before the ellipsis and the "Read more" hint appear.
 */
private const val PREVIEW_LINES = 2
