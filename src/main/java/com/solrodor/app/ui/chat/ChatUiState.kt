/*
 * Default state for the chat screen: no messages yet, and a null playingMessageId while no voice
 * message plays.
 */
package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatMessage

data class ChatUiState(
    val isLoading: Boolean = false,
    val messages: List<ChatMessage> = emptyList(),
    val isOtherUserTyping: Boolean = false,
    val error: String? = null,
    val isRecording: Boolean = false,
    val recordingDurationMs: Long = 0L,
    val playingMessageId: String? = null
)
