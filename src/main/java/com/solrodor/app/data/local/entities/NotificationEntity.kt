/*
 * Converts three kinds of server data (notification DTOs, received gifts and incoming message
 * requests) into the one NotificationEntity shape. Message-request entries take the sender's uid
 * as their id. So a notification DTO and an IncomingMessageRequest from the same sender yield the
 * same id.
 */
package com.solrodor.app.data.local.entities

import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.data.models.NotificationDto
import com.solrodor.app.data.models.ReceivedGiftDto

data class NotificationEntity(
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
    val isRead: Boolean = false,
    val timestamp: Long,
    val serverNotificationId: String? = null
)

fun NotificationDto.toEntity(): NotificationEntity {
    // Message request notifications are keyed by the sender's uid; the server id is then kept separately.
    val entityId = if (type == "message_request" || type == "message_request_accepted") {
        // If fromUid is null, the server id is used, so entityId equals id and
        // serverNotificationId stays null. For example, type "message_request" with fromUid "u1"
        // and id "n9" gives id "u1" and serverNotificationId "n9".
        fromUid ?: id
    } else {
        id
    }
    return NotificationEntity(
        id = entityId,
        type = type,
        fromUid = fromUid,
        fromUsername = fromUsername,
        fromAvatarUrl = fromAvatarUrl,
        fromGoogleProfilePictureUrl = fromGoogleProfilePictureUrl,
        postId = postId,
        giftId = giftId,
        giftType = giftType,
        chatId = chatId,
        amount = amount,
        message = message,
        isRead = read,
        timestamp = timestamp,
        serverNotificationId = id.takeIf { entityId != id }
    )
}

/**
 * The gift id fills both id and giftId. The DTO's own type becomes giftType while type is fixed to
 * "catalog_gift", and a claimed gift counts as read.
 */
fun ReceivedGiftDto.toEntity() = NotificationEntity(
    id = id,
    type = "catalog_gift",
    fromUid = fromUid,
    fromUsername = fromUsername,
    fromAvatarUrl = fromAvatarUrl,
    fromGoogleProfilePictureUrl = fromGoogleProfilePictureUrl,
    giftId = id,
    giftType = type,
    message = "Sent you a gift: $giftName",
    isRead = claimed,
    timestamp = timestamp
)

/**
 * No server time is given, so the timestamp is the local clock at conversion, and converting the
 * same request twice gives different timestamps.
 */
fun IncomingMessageRequest.toEntity() = NotificationEntity(
    id = uid,
    type = "message_request",
    fromUid = uid,
    fromUsername = username,
    fromAvatarUrl = avatarUrl,
    message = "Sent you a message request",
    isRead = false,
    timestamp = System.currentTimeMillis(),
    serverNotificationId = null
)
