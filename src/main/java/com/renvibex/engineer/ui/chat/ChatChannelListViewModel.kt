/*
 * Keeps the channel list screen's state in one StateFlow that every method replaces with a copy.
 * On creation it streams the signed-in user's channels into that state. The form methods edit the
 * draft name, description and visibility. createChannel trims the draft, stores the channel
 * through the repository, clears the form and hands a locally built ChatChannel to the caller.
 */
package com.renvibex.engineer.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.model.ChatChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatChannelListViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val communityRepository: CommunityRepository = CommunityRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatChannelListUiState())
    val uiState: StateFlow<ChatChannelListUiState> = _uiState.asStateFlow()

    init {
        // With no signed-in user nothing is collected, so channels keeps its
        // ChatChannelListUiState() default. Otherwise collection runs until viewModelScope is
        // cancelled.
        authRepository.getCurrentUserId()?.let { uid ->
            viewModelScope.launch {
                communityRepository.observeChannels(uid).collect { channels ->
                    _uiState.value = _uiState.value.copy(channels = channels)
                }
            }
        }
    }

    fun toggleNewChannelForm() {
        _uiState.value = _uiState.value.copy(showNewChannelForm = !_uiState.value.showNewChannelForm)
    }

    fun setNewChannelName(value: String) {
        _uiState.value = _uiState.value.copy(newChannelName = value)
    }

    fun setNewChannelDescription(value: String) {
        _uiState.value = _uiState.value.copy(newChannelDescription = value)
    }

    /** Creates the channel and calls [onCreated] with the new channel on success. */
    fun createChannel(onCreated: (ChatChannel) -> Unit) {
        val uid = authRepository.getCurrentUserId() ?: return
        val name = _uiState.value.newChannelName.trim()
        // A whitespace-only description such as "   " is passed on as null, not as an empty
        // string.
        val description = _uiState.value.newChannelDescription.trim().ifBlank { null }
        // The name is checked after trimming, so a blank name returns before any state changes.
        if (name.isBlank()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCreating = true)
            val id = communityRepository.createChannel(name, description, uid)
            _uiState.value = _uiState.value.copy(
                showNewChannelForm = false,
                newChannelName = "",
                newChannelDescription = "",
                isCreating = false,
            )
            // The channel is built from the trimmed values, with the creator as its only member,
            // rather than read back from the repository.
            onCreated(ChatChannel(id = id, name = name, description = description, createdBy = uid, members = listOf(uid)))
        }
    }
}
