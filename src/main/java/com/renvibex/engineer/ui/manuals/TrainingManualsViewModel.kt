/*
 * Drives the training manuals screen by keeping one TrainingManualsUiState in a StateFlow and
 * replacing it with an updated copy on each action. On creation it loads the signed-in person's
 * display name and owner role, and it starts collecting the manuals stream, which clears isLoading
 * on the first emission. One form serves both new posts and edits: startEdit fills it from a
 * manual and sets editingManualId, and submit then calls updateManual instead of postManual.
 * Pickers are expected to set the matching busy flag first and then call addPhoto or
 * addAttachment, which clear it.
 */
package com.renvibex.engineer.ui.manuals

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.model.ManualAttachment
import com.renvibex.engineer.data.model.TrainingManual
import com.renvibex.engineer.util.PickedDocument
import com.renvibex.engineer.util.extractYoutubeVideoId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * addPhoto and addAttachment enforce these caps; the attachment cap counts the existing
 * attachments still kept plus the pending ones.
 */
const val MAX_MANUAL_PHOTOS = 3
const val MAX_MANUAL_ATTACHMENTS = 5

class TrainingManualsViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val personRepository: PersonRepository = PersonRepository(),
    private val communityRepository: CommunityRepository = CommunityRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(TrainingManualsUiState())
    val uiState: StateFlow<TrainingManualsUiState> = _uiState.asStateFlow()

    init {
        loadPerson()
        observeManuals()
    }

    private fun loadPerson() {
        // Without a signed-in user nothing is loaded and currentUid keeps its default.
        val userId = authRepository.getCurrentUserId() ?: return
        viewModelScope.launch {
            val person = personRepository.getPerson(userId)
            // The name falls back to the email and then to "Someone"; isOwner is true only when
            // roles is present and contains "owner".
            _uiState.value = _uiState.value.copy(
                currentUid = userId,
                authorName = person?.name ?: person?.email ?: "Someone",
                isOwner = person?.roles?.contains("owner") == true
            )
        }
    }

    private fun observeManuals() {
        viewModelScope.launch {
            // Each emission replaces the whole list, and collection lasts until viewModelScope is
            // cancelled.
            communityRepository.observeManuals().collect { manuals ->
                _uiState.value = _uiState.value.copy(manuals = manuals, isLoading = false)
            }
        }
    }

    fun toggleForm() {
        _uiState.value = _uiState.value.copy(showForm = !_uiState.value.showForm)
    }

    fun startEdit(manual: TrainingManual) {
        // Steps are joined one per line so bodyText splits back into them on submit, and the
        // stored videoId is rebuilt as a short link that submit can extract again.
        _uiState.value = _uiState.value.copy(
            showForm = true,
            editingManualId = manual.id,
            existingAttachments = manual.attachments,
            pendingAttachments = emptyList(),
            removedAttachmentIds = emptyList(),
            title = manual.title,
            category = manual.category ?: "",
            bodyText = manual.steps.joinToString("\n"),
            videoUrl = manual.videoId?.let { "https://youtu.be/$it" } ?: "",
            photos = manual.photos
        )
    }

    /**
     * Clears the form and edit state but leaves attachError and postError as they were.
     */
    fun cancelEdit() {
        _uiState.value = _uiState.value.copy(
            showForm = false,
            editingManualId = null,
            existingAttachments = emptyList(),
            pendingAttachments = emptyList(),
            removedAttachmentIds = emptyList(),
            title = "",
            category = "",
            bodyText = "",
            videoUrl = "",
            photos = emptyList()
        )
    }

    fun removeExistingAttachment(id: String) {
        val s = _uiState.value
        // The id moves from the kept list to removedAttachmentIds, which submit passes to
        // updateManual.
        _uiState.value = s.copy(
            existingAttachments = s.existingAttachments.filterNot { it.id == id },
            removedAttachmentIds = s.removedAttachmentIds + id
        )
    }

    fun setTitle(value: String) { _uiState.value = _uiState.value.copy(title = value) }
    fun setCategory(value: String) { _uiState.value = _uiState.value.copy(category = value) }
    fun setBodyText(value: String) { _uiState.value = _uiState.value.copy(bodyText = value) }
    fun setVideoUrl(value: String) { _uiState.value = _uiState.value.copy(videoUrl = value) }
    fun setPhotoBusy() { _uiState.value = _uiState.value.copy(photoBusy = true) }
    fun addPhoto(base64: String?) {
        val s = _uiState.value
        // A null result or a full list drops the photo without a message, and photoBusy is cleared
        // either way; with 3 photos, a fourth is ignored.
        val photos = if (base64 != null && s.photos.size < MAX_MANUAL_PHOTOS) s.photos + base64 else s.photos
        _uiState.value = s.copy(photos = photos, photoBusy = false)
    }
    fun removePhoto(index: Int) {
        val s = _uiState.value
        // Removes by position, so an index outside the list changes nothing.
        _uiState.value = s.copy(photos = s.photos.filterIndexed { i, _ -> i != index })
    }

    fun setAttachmentBusy() { _uiState.value = _uiState.value.copy(attachmentBusy = true, attachError = null) }

    fun addAttachment(picked: PickedDocument?) {
        val s = _uiState.value
        // A null pick is reported with the size message and does not change the pending list.
        if (picked == null) {
            _uiState.value = s.copy(
                attachmentBusy = false,
                attachError = "Couldn't attach that file — must be under ~650KB."
            )
            return
        }
        // With 2 existing and 3 pending attachments, 2 + 3 = 5 reaches the cap, so a sixth is
        // rejected; existing ones marked for removal no longer count.
        if (s.pendingAttachments.size + s.existingAttachments.size >= MAX_MANUAL_ATTACHMENTS) {
            _uiState.value = s.copy(
                attachmentBusy = false,
                attachError = "Max $MAX_MANUAL_ATTACHMENTS attachments per manual."
            )
            return
        }
        _uiState.value = s.copy(
            attachmentBusy = false,
            attachError = null,
            pendingAttachments = s.pendingAttachments + picked
        )
    }

    fun removeAttachment(index: Int) {
        val s = _uiState.value
        // Only affects new attachments; existing ones are removed through
        // removeExistingAttachment.
        _uiState.value = s.copy(
            pendingAttachments = s.pendingAttachments.filterIndexed { i, _ -> i != index }
        )
    }

    fun submit() {
        // Without a signed-in user, submit does nothing.
        val author = authRepository.getCurrentUserId() ?: return
        val s = _uiState.value
        // Body "  Open valve \n\n Check gauge" becomes ["Open valve", "Check gauge"]; a blank
        // title or no steps returns without setting any error.
        val steps = s.bodyText.lines().map { it.trim() }.filter { it.isNotBlank() }
        if (s.title.isBlank() || steps.isEmpty()) return
        val videoId = extractYoutubeVideoId(s.videoUrl)
        viewModelScope.launch {
            _uiState.value = s.copy(isPosting = true, postError = null)
            try {
                // Both branches take every field from the snapshot s, and a blank category is sent
                // as null.
                val editId = s.editingManualId
                if (editId != null) {
                    communityRepository.updateManual(
                        id = editId,
                        title = s.title.trim(),
                        category = s.category.trim().ifBlank { null },
                        steps = steps,
                        photos = s.photos,
                        videoId = videoId,
                        existingAttachments = s.existingAttachments,
                        newAttachments = s.pendingAttachments,
                        removedAttachmentIds = s.removedAttachmentIds
                    )
                } else {
                    communityRepository.postManual(
                        title = s.title.trim(),
                        category = s.category.trim().ifBlank { null },
                        steps = steps,
                        photos = s.photos,
                        videoId = videoId,
                        attachments = s.pendingAttachments,
                        uid = author,
                        authorName = s.authorName
                    )
                }
                // Success clears the form on the current state, so manuals delivered by the
                // observer in the meantime are kept.
                _uiState.value = _uiState.value.copy(
                    isPosting = false, showForm = false, editingManualId = null,
                    existingAttachments = emptyList(),
                    pendingAttachments = emptyList(), removedAttachmentIds = emptyList(),
                    title = "", category = "", bodyText = "", videoUrl = "", photos = emptyList()
                )
            } catch (e: Exception) {
                // On failure the form keeps its contents so the user can retry; the message uses
                // the exception text or a connection hint.
                _uiState.value = _uiState.value.copy(
                    isPosting = false,
                    postError = "Couldn't save — ${e.message ?: "check your connection and try again"}."
                )
            }
        }
    }

    fun deleteManual(id: String, attachments: List<ManualAttachment>) {
        viewModelScope.launch {
            try {
                // The list changes only when observeManuals receives the update; a failure is
                // shown through postError.
                communityRepository.deleteManual(id, attachments)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(
                    postError = "Couldn't delete — ${e.message ?: "check your connection and try again"}."
                )
            }
        }
    }

    /**
     * Any exception is caught and returned as null.
     */
    suspend fun fetchAttachmentDataUrl(manualId: String, attachmentId: String): String? =
        try { communityRepository.getAttachmentDataUrl(manualId, attachmentId) } catch (_: Exception) { null }
}
