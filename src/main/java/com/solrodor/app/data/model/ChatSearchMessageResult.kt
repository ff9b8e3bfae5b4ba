/*
 * Describes one message found by search, with its chat, the other user's name, text and timestamp.
 */
package com.solrodor.app.data.model

data class ChatSearchMessageResult(
    val chatId: String,
    val otherUsername: String,
    val messageId: String,
    val text: String,
    val timestamp: Long,
)
