/*
 * Room access to the notifications table. It offers two newest-first reads of the same query,
 * read-state updates, and live counts of unread rows and of message_request rows.
 */
package com.solrodor.app.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.solrodor.app.data.local.entities.NotificationEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notifications ORDER BY createdAt DESC")
    fun getAllNotifications(): Flow<List<NotificationEntity>>

    /**
     * Uses the same ordering as getAllNotifications but loads page by page with Int keys, instead
     * of as one full list per change.
     */
    @Query("SELECT * FROM notifications ORDER BY createdAt DESC")
    fun getNotificationsPagingSource(): PagingSource<Int, NotificationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotifications(notifications: List<NotificationEntity>)

    /**
     * An id with no matching row updates nothing.
     */
    @Query("UPDATE notifications SET isRead = 1 WHERE id = :id")
    suspend fun markAsRead(id: String)

    @Query("UPDATE notifications SET isRead = 1")
    suspend fun markAllAsRead()

    @Query("DELETE FROM notifications")
    suspend fun clearAll()

    /**
     * Counts message_request rows whether or not they are read. The flow re-emits whenever the
     * table changes.
     */
    @Query("SELECT COUNT(*) FROM notifications WHERE type = 'message_request'")
    fun getMessageRequestCount(): Flow<Int>

    @Query("DELETE FROM notifications WHERE type = 'message_request'")
    suspend fun clearMessageRequests()

    /**
     * Counts unread rows of every type, including message requests.
     */
    @Query("SELECT COUNT(*) FROM notifications WHERE isRead = 0")
    fun getUnreadCount(): Flow<Int>

    @Query("SELECT * FROM notifications WHERE id = :id")
    suspend fun getNotificationOnce(id: String): NotificationEntity?
}
