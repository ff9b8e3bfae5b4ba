package com.solrodor.app.data.model

/**
 * WebSocket frame envelope.
 */
data class WsFrame(
    val type: String,
    val messages: List<ChatMessage>? = null,
    val message: ChatMessage? = null,
    val messageId: String? = null,
    val uid: String? = null,
    val isTyping: Boolean? = null,
)
