/*
 * Room access to the hidden_posts table, looked up and deleted by postId. Both inserts overwrite a
 * conflicting row. Single lookups return one row or null. prune drops rows whose firstSeenAt is
 * strictly below the cutoff.
 */
package com.solrodor.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.solrodor.app.data.local.entities.HiddenPostEntity

@Dao
interface HiddenPostDao {
    /**
     * On a key conflict the whole row is replaced, so firstSeenAt is overwritten too.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdate(entity: HiddenPostEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateAll(entities: List<HiddenPostEntity>)

    @Query("SELECT * FROM hidden_posts")
    suspend fun getAll(): List<HiddenPostEntity>

    @Query("SELECT * FROM hidden_posts WHERE postId = :postId")
    suspend fun getByPostId(postId: String): HiddenPostEntity?

    @Query("DELETE FROM hidden_posts WHERE firstSeenAt < :cutoff")
    suspend fun prune(cutoff: Long)

    @Query("DELETE FROM hidden_posts WHERE postId = :postId")
    suspend fun deleteByPostId(postId: String)

    @Query("DELETE FROM hidden_posts")
    suspend fun clearAll()
}
