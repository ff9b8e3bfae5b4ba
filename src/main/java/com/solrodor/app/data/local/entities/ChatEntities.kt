package com.solrodor.app.data.local.entities

import com.solrodor.app.data.model.ChatListItem
import com.solrodor.app.data.model.ChatMessage

/**
 * Conversions between the wire DTOs ([ChatListItem] / [ChatMessage]) and the Room rows
 * ([ChatEntity] / [MessageEntity]). Local-only columns keep their defaults on persist, and
 * fields the rows don't store are left at their defaults on hydrate.
 */
fun ChatListItem.toEntity(ownerUid: String): ChatEntity = ChatEntity(
    chatId = chatId,
    ownerUid = ownerUid,
    otherUid = otherUid,
    otherUsername = otherUsername,
    otherAvatarUrl = otherAvatarUrl,
    lastMessage = lastMessage,
    lastMessageAt = lastMessageAt,
    lastSenderId = lastSenderId,
    unreadCount = unreadCount,
    pinned = pinned,
    hasActiveMoment = hasActiveMoment,
    createdAt = createdAt ?: 0L,
    lastMessageType = lastMessageType,
    lastCallType = lastCallType,
    lastCallOutcome = lastCallOutcome
)

/**
 * The DTO gets no isHidden, localDeletedAt, historyEndReached or ownerUid. A createdAt that was
 * null on persist was stored as 0L and comes back as 0, not null.
 */
fun ChatEntity.toListItem(): ChatListItem = ChatListItem(
    chatId = chatId,
    otherUid = otherUid,
    otherUsername = otherUsername,
    otherAvatarUrl = otherAvatarUrl,
    lastMessage = lastMessage,
    lastMessageAt = lastMessageAt,
    lastSenderId = lastSenderId,
    unreadCount = unreadCount,
    pinned = pinned,
    hasActiveMoment = hasActiveMoment,
    createdAt = createdAt,
    lastMessageType = lastMessageType,
    lastCallType = lastCallType,
    lastCallOutcome = lastCallOutcome
)

/**
 * ownerUid comes from the caller because the DTO carries no owner; it ties the row to one account.
 */
fun ChatMessage.toEntity(ownerUid: String): MessageEntity = MessageEntity(
    id = id,
    ownerUid = ownerUid,
    chatId = chatId,
    fromUid = fromUid,
    text = text,
    timestamp = timestamp,
    seen = seen,
    type = type,
    callType = callType,
    callOutcome = callOutcome,
    durationSec = durationSec,
    mediaUrl = mediaUrl,
    mediaPublicId = mediaPublicId,
    viewedAt = viewedAt
)

/**
 * This reverses toEntity above; ownerUid is dropped.
 */
fun MessageEntity.toDto(): ChatMessage = ChatMessage(
    id = id,
    chatId = chatId,
    fromUid = fromUid,
    text = text,
    timestamp = timestamp,
    seen = seen,
    type = type,
    callType = callType,
    callOutcome = callOutcome,
    durationSec = durationSec,
    mediaUrl = mediaUrl,
    mediaPublicId = mediaPublicId,
    viewedAt = viewedAt
)

/**
 * The stored message as the chat screen shows it; the same mapping as [toDto].
 */
fun MessageEntity.toChatMessage(): ChatMessage = toDto()
