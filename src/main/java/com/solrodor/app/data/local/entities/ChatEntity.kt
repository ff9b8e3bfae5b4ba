package com.solrodor.app.data.local.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * Local mirror of a chat's list-row summary, one row per (owner, conversation) so the chat
 * list can render from local storage.
 *
 * [isHidden]/[localDeletedAt] are local-only soft-delete columns; conversions from the wire
 * DTO always leave them at their defaults.
 */
@Entity(
    tableName = "chats",
    primaryKeys = ["chatId", "ownerUid"],
    indices = [
        Index(value = ["ownerUid", "pinned", "lastMessageAt", "isHidden"]),
        Index(value = ["otherUid", "ownerUid"])
    ]
)
data class ChatEntity(
    val chatId: String,
    val ownerUid: String,
    val otherUid: String,
    val otherUsername: String,
    val otherAvatarUrl: String?,
    val lastMessage: String?,
    val lastMessageAt: Long?,
    val lastSenderId: String?,
    val unreadCount: Int,
    val pinned: Boolean,
    val hasActiveMoment: Boolean = false,
    val createdAt: Long = 0L,
    @ColumnInfo(defaultValue = "0") val isHidden: Boolean = false,
    @ColumnInfo(defaultValue = "0") val localDeletedAt: Long = 0L,
    @ColumnInfo(defaultValue = "text") val lastMessageType: String? = "text",
    val lastCallType: String? = null,
    val lastCallOutcome: String? = null,
    @ColumnInfo(defaultValue = "0") val historyEndReached: Boolean = false
)
