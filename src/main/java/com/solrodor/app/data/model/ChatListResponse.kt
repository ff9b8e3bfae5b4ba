/*
 * Wraps the list of chat rows returned for the chat list.
 */
package com.solrodor.app.data.model

data class ChatListResponse(
    val chats: List<ChatListItem>
)
