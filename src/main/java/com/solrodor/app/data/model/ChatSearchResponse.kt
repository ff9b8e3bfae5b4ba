/*
 * Pairs the matching chats with the matching messages in one search result.
 */
package com.solrodor.app.data.model

data class ChatSearchResponse(
    val chats: List<ChatSearchChatResult>,
    val messages: List<ChatSearchMessageResult>
)
