/*
 * Describes one notification: the id, type, message, read flag and timestamp are required, while
 * every sender, target and amount field defaults to null.
 */
package com.solrodor.app.data.models

data class NotificationDto(
    val id: String,
    val type: String,
    val fromUid: String? = null,
    val fromUsername: String? = null,
    val fromAvatarUrl: String? = null,
    val fromGoogleProfilePictureUrl: String? = null,
    val postId: String? = null,
    val giftId: String? = null,
    val giftType: String? = null,
    val chatId: String? = null,
    val amount: Double? = null,
    val message: String,
    val read: Boolean,
    val timestamp: Long
)
