/*
 * One chat-list row: the other participant, last-message preview, unread count and pin flag.
 * Trailing fields have defaults, so omitting them yields false, null or "text".
 */
package com.solrodor.app.data.model

data class ChatListItem(
    val chatId: String,
    val otherUid: String,
    val otherUsername: String,
    val otherAvatarUrl: String?,
    val lastMessage: String?,
    val lastMessageAt: Long?,
    val lastSenderId: String?,
    val unreadCount: Int,
    val pinned: Boolean,
    val hasActiveMoment: Boolean = false,
    val createdAt: Long? = null,
    val lastMessageType: String? = "text",
    val lastCallType: String? = null,
    val lastCallOutcome: String? = null,
    val closed: Boolean? = null
)
