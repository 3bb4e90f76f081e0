/*
 * Keeps the community updates screen's state in one StateFlow, which every method replaces with an
 * updated copy. On creation it reads the signed-in person's roles to set posting and owner rights,
 * and it starts collecting the news feed. The form fields are filled by the setters or by
 * startEdit. submit turns them into a new or updated post through the community repository and
 * then clears the form. Failures in submit or delete show up as an error message in the same
 * state.
 */
package com.renvibex.engineer.ui.updates

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.model.NewsPost
import com.renvibex.engineer.util.extractYoutubeVideoId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CommunityUpdatesViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val personRepository: PersonRepository = PersonRepository(),
    private val communityRepository: CommunityRepository = CommunityRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(CommunityUpdatesUiState())
    val uiState: StateFlow<CommunityUpdatesUiState> = _uiState.asStateFlow()

    init {
        loadPerson()
        observePosts()
    }

    private fun loadPerson() {
        // With no signed-in user nothing is loaded, so canPost keeps its default.
        val uid = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            val person = personRepository.getPerson(uid)
            // The "owner" role also grants posting rights; a null person or null roles gives false
            // for both flags.
            val isOwner = person?.roles?.contains("owner") == true
            val canManage = isOwner || person?.roles?.contains("engineer") == true
            // The author name falls back to the email when the name is null, and to "Someone" when
            // no person record is found.
            _uiState.value = _uiState.value.copy(
                canPost = canManage,
                currentUid = uid,
                isOwner = isOwner,
                authorName = if (person == null) "Someone" else person.name ?: person.email,
            )
        }
    }

    private fun observePosts() {
        viewModelScope.launch {
            // Each emission replaces the whole post list and clears the loading flag; collection
            // runs until the view model's scope is cancelled.
            communityRepository.observeNews().collect { posts ->
                _uiState.value = _uiState.value.copy(posts = posts, isLoading = false)
            }
        }
    }

    /**
     * Only visibility flips; the fields and editingPostId are kept, so reopening shows the same
     * draft or edit.
     */
    fun toggleForm() {
        _uiState.value = _uiState.value.copy(showForm = !_uiState.value.showForm)
    }

    fun startEdit(post: NewsPost) {
        // The stored video id is rebuilt into a short link so submit can parse it again; a post
        // without an id gets an empty field.
        _uiState.value = _uiState.value.copy(
            showForm = true,
            title = post.title,
            bodyText = post.bullets.joinToString("\n"),
            videoUrl = post.videoId?.let { id -> "https://youtu.be/$id" } ?: "",
            editingPostId = post.id,
        )
    }

    fun cancelEdit() {
        _uiState.value = _uiState.value.copy(showForm = false, title = "", bodyText = "", videoUrl = "", editingPostId = null)
    }

    fun setTitle(value: String) {
        _uiState.value = _uiState.value.copy(title = value)
    }

    fun setBodyText(value: String) {
        _uiState.value = _uiState.value.copy(bodyText = value)
    }

    fun setVideoUrl(value: String) {
        _uiState.value = _uiState.value.copy(videoUrl = value)
    }

    fun submit() {
        val uid = authRepository.getCurrentUserId() ?: return
        val current = _uiState.value
        // Each non-blank line of the body becomes one bullet
        val bullets = current.bodyText.lines().map { it.trim() }.filter { it.isNotBlank() }
        // Submission stops without a message when the title is blank or the body has no non-blank
        // line; for example, a body of "\n  \n" gives zero bullets.
        if (current.title.isBlank() || bullets.isEmpty()) return
        val videoId = extractYoutubeVideoId(current.videoUrl)

        viewModelScope.launch {
            // isPosting is set and any earlier error is cleared before the repository is called.
            _uiState.value = current.copy(isPosting = true, errorMessage = null)
            try {
                val editing = current.editingPostId
                // A non-null editingPostId selects an update instead of a new post; only postNews
                // receives the uid and the author name.
                if (editing != null) {
                    communityRepository.updateNews(editing, current.title.trim(), bullets, videoId)
                } else {
                    communityRepository.postNews(
                        title = current.title.trim(),
                        bullets = bullets,
                        videoId = videoId,
                        uid = uid,
                        authorName = current.authorName,
                    )
                }
                // On success the form is closed and emptied, so the next time it opens it is not
                // in edit mode.
                _uiState.value = _uiState.value.copy(
                    isPosting = false,
                    showForm = false,
                    title = "",
                    bodyText = "",
                    videoUrl = "",
                    editingPostId = null,
                )
            } catch (error: Exception) {
                // The error text includes the exception's message, or a connection hint when that
                // message is null.
                _uiState.value = _uiState.value.copy(
                    isPosting = false,
                    errorMessage = "Couldn't post — ${error.message ?: "check your connection and try again"}.",
                )
            }
        }
    }

    fun deletePost(id: String) {
        viewModelScope.launch {
            try {
                // Success changes no state here; the post list changes only through the
                // observeNews collection.
                communityRepository.deleteNewsPost(id)
            } catch (error: Exception) {
                _uiState.value = _uiState.value.copy(
                    errorMessage = "Couldn't delete — ${error.message ?: "check your connection and try again"}.",
                )
            }
        }
    }
}
