/*
 * Declares the Room queries that store, look up and wipe paging keys for notifications in the
 * notification_remote_keys table, looked up by notificationId.
 */
package com.solrodor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.solrodor.app.data.local.entities.NotificationRemoteKeys

@Dao
interface NotificationRemoteKeysDao {
    /**
     * REPLACE means a key row that clashes with one already stored overwrites it instead of making
     * the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(remoteKey: List<NotificationRemoteKeys>)

    @Query("SELECT * FROM notification_remote_keys WHERE notificationId = :id")
    suspend fun remoteKeysNotificationId(id: String): NotificationRemoteKeys?

    @Query("DELETE FROM notification_remote_keys")
    suspend fun clearRemoteKeys()
}
