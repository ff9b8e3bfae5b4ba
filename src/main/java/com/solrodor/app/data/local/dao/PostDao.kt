package com.solrodor.app.data.local.dao

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.solrodor.app.data.local.entities.PostEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface PostDao {
    /**
     * Newest first (the table keeps no owner flag to put own posts first).
     */
    @Query("SELECT * FROM posts ORDER BY timestamp DESC")
    fun getAllPosts(): Flow<List<PostEntity>>

    /**
     * Uses the same ordering as getAllPosts so paged and unpaged lists agree.
     */
    @Query("SELECT * FROM posts ORDER BY timestamp DESC")
    fun getPostsPagingSource(): PagingSource<Int, PostEntity>

    @Query("SELECT * FROM posts WHERE uid = :uid ORDER BY timestamp DESC")
    fun getPostsForUser(uid: String): Flow<List<PostEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosts(posts: List<PostEntity>)

    /**
     * The posts table keeps no visibility, hashtags or friendships: it holds the feed the server
     * chose for this user, so every stored post is shown, own posts first.
     */
    @Query("""
        SELECT * FROM posts 
        ORDER BY (uid = :myUid) DESC, timestamp DESC
    """)
    fun getFriendsOrHashtagPostsPagingSource(myUid: String): PagingSource<Int, PostEntity>

    @Query("SELECT * FROM posts WHERE mediaType IS NOT NULL AND mediaType != '' ORDER BY (uid = :myUid) DESC, timestamp DESC")
    fun getMediaPostsPagingSource(myUid: String): PagingSource<Int, PostEntity>

    @Query("SELECT * FROM posts ORDER BY (uid = :myUid) DESC, timestamp DESC")
    fun getGlobalPostsPagingSource(myUid: String): PagingSource<Int, PostEntity>

    @Query("UPDATE posts SET isGifted = 1 WHERE id = :postId")
    suspend fun markAsGifted(postId: String)

    /**
     * Sets count, gifted flag and reaction in one statement, so readers never see only part of
     * the update.
     */
    @Query("UPDATE posts SET giftsCount = :count, isGifted = 1, myReaction = :reactionType WHERE id = :postId")
    suspend fun updateGiftResult(postId: String, count: Int, reactionType: String)

    @Query("UPDATE posts SET giftsCount = :count WHERE id = :postId")
    suspend fun updateGiftsCount(postId: String, count: Int)

    @Query("DELETE FROM posts")
    suspend fun clearAll()

    /**
     * With one value NOT IN behaves like !=.
     */
    @Query("DELETE FROM posts WHERE uid NOT IN (:myUid)")
    suspend fun clearOtherUsersPosts(myUid: String)

    /**
     * An empty keepIds list deletes every post of uid.
     */
    @Query("DELETE FROM posts WHERE uid = :uid AND id NOT IN (:keepIds)")
    suspend fun deleteStalePostsForUser(uid: String, keepIds: List<String>)

    @Query("DELETE FROM posts WHERE uid = :uid")
    suspend fun deleteAllPostsForUser(uid: String)

    @Query("DELETE FROM posts WHERE id = :postId")
    suspend fun deleteById(postId: String)
}
