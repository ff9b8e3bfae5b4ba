/*
 * Names a chat to pin or unpin; pin defaults to true.
 */
package com.solrodor.app.data.model

data class ChatPinRequest(
    val chatId: String,
    val pin: Boolean = true,
)
