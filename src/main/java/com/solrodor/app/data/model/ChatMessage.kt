/*
 * Holds one chat message with sender, text and time; type defaults to text, and the call and media
 * fields stay null unless set.
 */
package com.solrodor.app.data.model

data class ChatMessage(
    val id: String,
    val chatId: String,
    val fromUid: String,
    val text: String,
    val timestamp: Long,
    val seen: Boolean = false,
    val type: String? = "text",
    val callType: String? = null,
    val callOutcome: String? = null,
    val durationSec: Int? = null,
    val mediaUrl: String? = null,
    val mediaPublicId: String? = null,
    val viewedAt: Long? = null,
)
