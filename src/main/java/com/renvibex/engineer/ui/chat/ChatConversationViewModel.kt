/*
 * Drives the conversation screen for one chat channel and exposes a single state flow that every
 * action updates by copying its current value. open must run first. It sets the channel and the
 * admin flag, looks up the sender's display name, and streams the channel's messages into the
 * state. Sending, deleting and member changes read the channel from that state and return early
 * while it is null.
 */
package com.renvibex.engineer.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvibex.engineer.data.AuthRepository
import com.renvibex.engineer.data.CommunityRepository
import com.renvibex.engineer.data.PersonRepository
import com.renvibex.engineer.data.model.ChatChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatConversationViewModel(
    private val authRepository: AuthRepository = AuthRepository(),
    private val personRepository: PersonRepository = PersonRepository(),
    private val communityRepository: CommunityRepository = CommunityRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatConversationUiState())
    val uiState: StateFlow<ChatConversationUiState> = _uiState.asStateFlow()

    /**
     * Guards open so that the message collector and the name lookup start at most once per
     * ViewModel, even if the screen calls open again.
     */
    private var opened = false
    /**
     * This name is attached to sent messages. It stays "Someone" until the lookup in open
     * finishes, or when the person has neither a name nor an email.
     */
    private var senderName: String = "Someone"

    val currentUid: String? get() = authRepository.getCurrentUserId()

    fun open(channel: ChatChannel) {
        if (opened) return
        opened = true

        val uid = authRepository.getCurrentUserId()
        // With nobody signed in, isAdmin is always false.
        _uiState.value = ChatConversationUiState(channel = channel, isAdmin = uid != null && channel.createdBy == uid)

        viewModelScope.launch {
            val person = uid?.let { personRepository.getPerson(it) }
            senderName = person?.name ?: person?.email ?: "Someone"
        }
        viewModelScope.launch {
            // Each emission replaces the whole message list, and this collection keeps running
            // until viewModelScope is cancelled.
            communityRepository.observeMessages(channel.id).collect { msgs ->
                _uiState.value = _uiState.value.copy(messages = msgs)
            }
        }
    }

    fun setMessageText(value: String) { _uiState.value = _uiState.value.copy(messageText = value) }

    fun sendMessage() {
        val uid = authRepository.getCurrentUserId() ?: return
        val channel = _uiState.value.channel ?: return
        val text = _uiState.value.messageText.trim()
        if (text.isEmpty()) return
        // The input is cleared at once, before the send coroutine runs.
        _uiState.value = _uiState.value.copy(messageText = "")
        viewModelScope.launch { communityRepository.sendMessage(channel.id, text, uid, senderName) }
    }

    fun deleteMessage(messageId: String) {
        val channel = _uiState.value.channel ?: return
        viewModelScope.launch {
            // Failures are ignored
            try {
                communityRepository.deleteMessage(channel.id, messageId)
            } catch (e: Exception) {
            }
        }
    }

    // ── Group membership (channel.members updated locally) ───

    fun toggleMembers() {
        val open = _uiState.value.showMembers
        _uiState.value = _uiState.value.copy(showMembers = !open)
        // People load only when the panel goes from hidden to shown and no list is cached. The
        // first open fetches, closing never does, and later opens reuse the list.
        if (!open && _uiState.value.allPeople.isEmpty()) {
            viewModelScope.launch {
                val people = personRepository.getAllPeople()
                _uiState.value = _uiState.value.copy(allPeople = people)
            }
        }
    }

    fun addMember(uid: String) {
        val channel = _uiState.value.channel ?: return
        viewModelScope.launch {
            communityRepository.addChannelMember(channel.id, uid)
            // The local member list changes only after the repository call returns, from the
            // channel as it is then, so quick adds and removes all stay. If that call throws, the
            // state is left as it was.
            _uiState.value = _uiState.value.copy(channel = _uiState.value.channel?.let { it.copy(members = it.members + uid) })
        }
    }

    fun removeMember(uid: String) {
        val channel = _uiState.value.channel ?: return
        if (uid == channel.createdBy) return   // the creator can't be removed
        viewModelScope.launch {
            communityRepository.removeChannelMember(channel.id, uid)
            // As in addMember, the removal is applied to the channel as it stands after the
            // repository call returns.
            _uiState.value = _uiState.value.copy(channel = _uiState.value.channel?.let { it.copy(members = it.members - uid) })
        }
    }
}
