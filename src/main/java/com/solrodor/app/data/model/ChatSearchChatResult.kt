/*
 * Describes one chat found by search, with the other user's name and nullable avatar;
 * hasActiveMoment defaults to false.
 */
package com.solrodor.app.data.model

data class ChatSearchChatResult(
    val chatId: String,
    val otherUid: String,
    val otherUsername: String,
    val otherAvatarUrl: String?,
    val hasActiveMoment: Boolean = false
)
