/*
 * Pairs a success flag with the chat message the send produced.
 */
package com.solrodor.app.data.model

data class ChatSendResponse(
    val success: Boolean,
    val message: ChatMessage
)
