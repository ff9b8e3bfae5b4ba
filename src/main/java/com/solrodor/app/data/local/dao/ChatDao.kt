package com.solrodor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.solrodor.app.data.local.entities.ChatEntity
import com.solrodor.app.data.local.entities.MessageEntity

import kotlinx.coroutines.flow.Flow

/**
 * Every query here filters by ownerUid, so rows cached under one signed-in account are not read or
 * changed through another. getChatList also drops rows with unreadCount -1 or a nonzero
 * localDeletedAt and has no ORDER BY. getChatListOnce filters only on isHidden and sorts by
 * lastMessageAt.
 */
@Dao
interface ChatDao {
    /**
     * Observes the full chat list for a user.
     * Hidden and locally deleted chats are filtered out.
     *
     * @param ownerUid The UID of the currently signed-in user.
     * @return A [Flow] emitting the filtered chat list.
     */
    @Query("SELECT * FROM chats WHERE ownerUid = :ownerUid AND (isHidden = 0 OR isHidden IS NULL) AND (localDeletedAt = 0 OR localDeletedAt IS NULL) AND (unreadCount <> -1)")
    fun getChatList(ownerUid: String): Flow<List<ChatEntity>>

    /**
     * Returns a one-shot snapshot of the chat list, ordered by last message time.
     *
     * @param ownerUid The UID of the currently signed-in user.
     * @return A list of [ChatEntity] ordered by recency.
     */
    @Query("SELECT * FROM chats WHERE ownerUid = :ownerUid AND (isHidden = 0 OR isHidden IS NULL) ORDER BY lastMessageAt DESC")
    suspend fun getChatListOnce(ownerUid: String): List<ChatEntity>

    /**
     * Returns the metadata for a single chat by its ID.
     *
     * @param chatId The unique ID of the conversation.
     * @param ownerUid The UID of the currently signed-in user.
     * @return The [ChatEntity] or null if not found.
     */
    @Query("SELECT * FROM chats WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun getChat(chatId: String, ownerUid: String): ChatEntity?

    /**
     * Observes all messages in a conversation, ordered by time (most recent first).
     *
     * @param chatId The unique ID of the conversation.
     * @param ownerUid The UID of the currently signed-in user.
     * @return A [Flow] emitting the message list.
     */
    @Query("SELECT * FROM messages WHERE chatId = :chatId AND ownerUid = :ownerUid ORDER BY timestamp DESC")
    fun getMessages(chatId: String, ownerUid: String): Flow<List<MessageEntity>>

    /**
     * Returns the oldest cached message in a chat.
     *
     * @param chatId The unique ID of the conversation.
     * @param ownerUid The UID of the currently signed-in user.
     * @return The oldest [MessageEntity] or null if empty.
     */
    @Query("SELECT * FROM messages WHERE chatId = :chatId AND ownerUid = :ownerUid ORDER BY timestamp ASC LIMIT 1")
    suspend fun getOldestMessage(chatId: String, ownerUid: String): MessageEntity?

    /**
     * Returns the most recent message in a chat.
     *
     * @param chatId The unique ID of the conversation.
     * @param ownerUid The UID of the currently signed-in user.
     * @return The newest [MessageEntity] or null if empty.
     */
    @Query("SELECT * FROM messages WHERE chatId = :chatId AND ownerUid = :ownerUid ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestMessage(chatId: String, ownerUid: String): MessageEntity?

    /**
     * Returns the local IDs of all pinned chats.
     *
     * @param ownerUid The UID of the currently signed-in user.
     * @return List of pinned chat IDs.
     */
    @Query("SELECT id FROM chats WHERE ownerUid = :ownerUid AND isPinned = 1")
    suspend fun getPinnedChatIds(ownerUid: String): List<String>

    // ── Inserts ──

    /**
     * Inserts or replaces a list of message entities.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messages: List<MessageEntity>)

    /**
     * Inserts or replaces a single chat entity.
     * Uses REPLACE strategy — overwrites existing metadata (lastMessage, unread count, etc.).
     *
     * @param chat The chat metadata entity to upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChat(chat: ChatEntity)

    /**
     * Safe metadata insert. Does not overwrite an existing row.
     * Uses IGNORE strategy.
     *
     * @param chat The chat metadata entity to conditionally insert.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertChatIgnore(chat: ChatEntity)

    /**
     * Inserts or replaces a list of chat metadata entities.
     * Unlike [insertChatsIgnore], this overwrites existing rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChats(chats: List<ChatEntity>)

    /**
     * A row that conflicts with an existing one is skipped whole, so local fields such as
     * isHistoryEndReached and isPinned survive. An empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertChatsIgnore(chats: List<ChatEntity>)

    // ── Updates ──

    /**
     * Updates the chat preview (last message, time, sender and message/call type) in a single atomic write.
     *
     * @param chatId The unique ID of the conversation.
     * @param ownerUid The UID of the currently signed-in user.
     * @param text Text of the most recent message (null to clear the preview).
     * @param timestamp Timestamp of the most recent message.
     * @param senderId UID of the user who sent the most recent message.
     */
    @Query("UPDATE chats SET lastMessage = :text, lastMessageAt = :timestamp, " +
           "lastSenderId = :senderId, lastMessageType = :type, " +
           "lastCallType = :callType, lastCallOutcome = :outcome " +
           "WHERE id = :chatId AND ownerUid = :ownerUid")
    /**
     * Leaves unreadCount untouched and writes whatever the timestamp is. A missing chat row means
     * zero rows change; no row is created.
     */
    suspend fun updateChatMetadata(chatId: String, ownerUid: String, text: String, timestamp: Long, senderId: String, type: String?, callType: String?, outcome: String?)

    /**
     * Updates the chat preview and clears the unread count in a single atomic write.
     */
    @Query("UPDATE chats SET lastMessage = :text, lastMessageAt = :timestamp, " +
           "lastSenderId = :senderId, lastMessageType = :type, " +
           "lastCallType = :callType, lastCallOutcome = :outcome, unreadCount = 0 " +
           "WHERE id = :chatId AND ownerUid = :ownerUid")
    /**
     * Writes unconditionally, so an older timestamp can replace a newer preview. It also zeroes
     * unreadCount.
     */
    suspend fun updateLastMessage(chatId: String, ownerUid: String, text: String, timestamp: Long, senderId: String, type: String?, callType: String?, outcome: String?)

    /**
     * The guard turns stale writes into no-ops. With 1000 stored, 900 changes nothing; 1000 still
     * applies because of <=; a NULL lastMessageAt accepts any timestamp. When skipped, unreadCount
     * is not cleared either.
     */
    @Query("UPDATE chats SET lastMessage = :text, lastMessageAt = :timestamp, " +
           "lastSenderId = :senderId, lastMessageType = :type, " +
           "lastCallType = :callType, lastCallOutcome = :outcome, unreadCount = 0 " +
           "WHERE id = :chatId AND ownerUid = :ownerUid AND (lastMessageAt IS NULL OR lastMessageAt <= :timestamp)")
    suspend fun updateLastMessageIfNewer(chatId: String, ownerUid: String, text: String, timestamp: Long, senderId: String, type: String?, callType: String?, outcome: String?)

    /** Overwrites the unread count with an exact value. */
    @Query("UPDATE chats SET unreadCount = :count WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updateUnreadCount(chatId: String, ownerUid: String, count: Int)

    /** Sets or clears the pinned flag on a local chat entry. */
    @Query("UPDATE chats SET isPinned = :pinned WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updatePinStatus(chatId: String, ownerUid: String, pinned: Boolean)

    /**
     * Updates chat profile metadata (username, avatar and active moment flag) without touching other fields.
     */
    @Query("UPDATE chats SET otherUsername = :username, otherAvatarUrl = :avatarUrl, hasActiveMoment = :hasActiveMoment WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updateChatProfile(chatId: String, ownerUid: String, username: String, avatarUrl: String?, hasActiveMoment: Boolean)

    /**
     * COALESCE keeps any non-null stored value, and only NULL columns take the argument. Stored X
     * with argument Y stays X; stored NULL with argument null stays NULL. hasActiveMoment is never
     * touched.
     */
    @Query("UPDATE chats SET otherUsername = COALESCE(otherUsername, :username), " +
                "otherAvatarUrl = COALESCE(otherAvatarUrl, :avatarUrl) " +
                "WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updateChatProfileIfMissing(chatId: String, ownerUid: String, username: String, avatarUrl: String?)

    /**
     * Replaces all deterministic chat fields WITHOUT
     * touching [ChatEntity.isHistoryEndReached].
     *
     * This is the safe alternative to [insertChats] (which uses REPLACE) when updating
     * existing chat rows whose history-end state must be preserved.
     *
     * Overwritten fields:
     *   - otherUsername, otherAvatarUrl, hasActiveMoment
     *   - lastMessage, lastMessageAt, lastSenderId
     *   - unreadCount, isPinned, createdAt
     *   - isHidden, localDeletedAt
     *   - lastMessageType, lastCallType, lastCallOutcome
     */
    @Query("UPDATE chats SET " +
            "otherUsername = :otherUsername, " +
            "otherAvatarUrl = :otherAvatarUrl, " +
            "hasActiveMoment = :hasActiveMoment, " +
            "lastMessage = :lastMessage, " +
            "lastMessageAt = :lastMessageAt, " +
            "lastSenderId = :lastSenderId, " +
            "unreadCount = :unreadCount, " +
            "isPinned = :pinned, " +
            "createdAt = :createdAt, " +
            "isHidden = :isHidden, " +
            "localDeletedAt = :localDeletedAt, " +
            "lastMessageType = :lastMessageType, " +
            "lastCallType = :lastCallType, " +
            "lastCallOutcome = :lastCallOutcome " +
            "WHERE id = :chatId AND ownerUid = :ownerUid")
    /**
     * With REPLACE, SQLite deletes the conflicting row and inserts the new one, so
     * isHistoryEndReached would take the incoming entity's value. This UPDATE keeps it, and
     * otherUserId too. If no row matches, nothing is written, so a new chat still needs an insert.
     */
    suspend fun updateChatPreservingHistoryEnd(
        chatId: String, ownerUid: String,
        otherUsername: String, otherAvatarUrl: String?,
        lastMessage: String?, lastMessageAt: Long?, lastSenderId: String?,
        unreadCount: Int, pinned: Boolean,
        hasActiveMoment: Boolean,
        createdAt: Long,
        isHidden: Boolean,
        localDeletedAt: Long,
        lastMessageType: String?, lastCallType: String?, lastCallOutcome: String?
    )

    /** Deletes all cached messages of a chat. */
    @Query("DELETE FROM messages WHERE chatId = :chatId AND ownerUid = :ownerUid")
    suspend fun clearMessages(chatId: String, ownerUid: String)

    /**
     * Touches only unreadCount; the preview fields stay as they are.
     */
    @Query("UPDATE chats SET unreadCount = 0 WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun clearUnreadCount(chatId: String, ownerUid: String)

    /**
     * Hidden rows leave both chat-list queries but stay in the table, and getChat and the message
     * queries still return them.
     */
    @Query("UPDATE chats SET isHidden = :isHidden WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updateHiddenStatus(chatId: String, ownerUid: String, isHidden: Boolean)

    // ── History-End Tracking ──

    /**
     * Marks or clears the "history fully loaded" flag on a chat.
     */
    @Query("UPDATE chats SET isHistoryEndReached = :reached WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updateHistoryEndReached(chatId: String, ownerUid: String, reached: Boolean)

    /** Returns true if all remote history has been loaded for this chat. */
    @Query("SELECT isHistoryEndReached FROM chats WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun isHistoryEndReached(chatId: String, ownerUid: String): Boolean?

    // ── Deletion ──

    /** Removes a chat row. */
    @Query("DELETE FROM chats WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun deleteChat(chatId: String, ownerUid: String)

    // ── Local Delete boundary ──

    @Query("UPDATE chats SET localDeletedAt = :timestamp WHERE id = :chatId AND ownerUid = :ownerUid")
    suspend fun updateLocalDeletedAt(chatId: String, ownerUid: String, timestamp: Long)

    // ── Single message lookup ──

    @Query("SELECT * FROM messages WHERE id = :messageId AND ownerUid = :ownerUid LIMIT 1")
    suspend fun getMessageById(messageId: String, ownerUid: String): MessageEntity?

    // ── Disappearing messages ──

    /** Marks a single message as expired (soft-delete). Sets the expired flag and timestamp. */
    @Query("UPDATE messages SET expired = 1, expiredAt = :timestamp WHERE id = :messageId AND ownerUid = :ownerUid")
    suspend fun markMessageExpired(messageId: String, ownerUid: String, timestamp: Long)

    /**
     * Inserts a synthetic chat row so it appears in the inbox immediately.
     * Uses IGNORE so existing real rows are never overwritten.
     */
    @Query("""
        INSERT OR IGNORE INTO chats (
            id, ownerUid, otherUserId, otherUsername, otherAvatarUrl,
            lastMessage, lastMessageAt, lastSenderId,
            unreadCount, isPinned, isHistoryEndReached,
            hasActiveMoment, createdAt,
            lastMessageType, lastCallType, lastCallOutcome
        )
        VALUES (
            :chatId, :ownerUid, :otherUid, :otherUsername, :otherAvatarUrl,
            :lastMessage, :lastMessageAt, :lastSenderId,
            0, 0, 0,
            :hasActiveMoment, :createdAt,
            :type, :callType, :outcome
        )
    """)
    /**
     * The literal zeros set unreadCount, isPinned and isHistoryEndReached. isHidden and
     * localDeletedAt are not listed, so their column defaults apply. OR IGNORE means an existing
     * row keeps all of its fields, including a newer lastMessage.
     */
    suspend fun insertEmptyChat(
        chatId: String, ownerUid: String, otherUid: String,
        otherUsername: String, otherAvatarUrl: String?,
        lastMessage: String?, lastMessageAt: Long?, lastSenderId: String?,
        hasActiveMoment: Boolean, createdAt: Long,
        type: String?, callType: String?, outcome: String?
    )

    /**
     * Marks the chat's last message as awaiting payment when the current user sent it, stamped
     * with the local time [ts].
     */
    @Query("UPDATE chats SET lastMessageType = 'payment_pending', lastMessageAt = :ts WHERE chatId = :chatId AND ownerUid = :myUid AND lastSenderId = :myUid")
    suspend fun markMyLastMessagePaymentPending(chatId: String, myUid: String, ts: Long)
}
