/*
 * Carries a list of chat messages plus optional hasMore and closed flags, which stay null when not
 * given.
 */
package com.solrodor.app.data.model

data class ChatMessagesResponse(
    val messages: List<ChatMessage>,
    val hasMore: Boolean? = null,
    val closed: Boolean? = null,
)
