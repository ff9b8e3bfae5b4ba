package com.solrodor.app.data.local.entities

/**
 * Chat message with optional call and media metadata.
 */
data class MessageEntity(
    val id: String,
    val ownerUid: String,
    val chatId: String,
    val fromUid: String,
    val text: String,
    val timestamp: Long,
    val seen: Boolean,
    val type: String? = "text",
    val callType: String? = null,
    val callOutcome: String? = null,
    val durationSec: Int? = null,
    val mediaUrl: String? = null,
    val mediaPublicId: String? = null,
    val viewedAt: Long? = null
)
