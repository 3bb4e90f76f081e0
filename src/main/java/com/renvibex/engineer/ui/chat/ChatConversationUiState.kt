/*
 * Bundles what a chat conversation screen shows, along with its flags, into one value made of
 * read-only properties.
 */
package com.renvibex.engineer.ui.chat

import com.renvibex.engineer.data.model.ChatChannel
import com.renvibex.engineer.data.model.ChatMessage
import com.renvibex.engineer.data.model.Person

/**
 * Every property has a default, so ChatConversationUiState() gives an empty state with a null
 * channel and both flags false.
 */
data class ChatConversationUiState(
    val channel: ChatChannel? = null,
    val messages: List<ChatMessage> = emptyList(),
    val messageText: String = "",
    val isAdmin: Boolean = false,
    val showMembers: Boolean = false,
    val allPeople: List<Person> = emptyList()
)
