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
     * Own posts come first, then newest first within each group.
     */
    @Query("SELECT * FROM posts ORDER BY isOwn DESC, timestamp DESC")
    fun getAllPosts(): Flow<List<PostEntity>>

    /**
     * Uses the same ordering as getAllPosts so paged and unpaged lists agree.
     */
    @Query("SELECT * FROM posts ORDER BY isOwn DESC, timestamp DESC")
    fun getPostsPagingSource(): PagingSource<Int, PostEntity>

    @Query("SELECT * FROM posts WHERE authorId = :uid ORDER BY isOwn DESC, timestamp DESC")
    fun getPostsForUser(uid: String): Flow<List<PostEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPosts(posts: List<PostEntity>)

    /**
     * FRIENDS posts appear for accepted friends and the author. HASHTAG_MATCHING posts also appear
     * when the comma-wrapped hashtags text contains the literal tag. All other visibilities are
     * excluded.
     */
    @Query("""
        SELECT * FROM posts 
        WHERE (visibility = 'FRIENDS' AND (authorId IN (SELECT friendUid FROM friendships WHERE myUid = :myUid AND friendStatus = 'ACCEPTED') OR authorId = :myUid))
        OR (visibility = 'HASHTAG_MATCHING' AND (authorId = :myUid OR hashtags LIKE '%,mynation,%' OR authorId IN (SELECT friendUid FROM friendships WHERE myUid = :myUid AND friendStatus = 'ACCEPTED')))
        ORDER BY isOwn DESC, timestamp DESC
    """)
    fun getFriendsOrHashtagPostsPagingSource(myUid: String): PagingSource<Int, PostEntity>

    @Query("SELECT * FROM posts WHERE mediaType IS NOT NULL AND mediaType != '' ORDER BY isOwn DESC, timestamp DESC")
    fun getMediaPostsPagingSource(myUid: String): PagingSource<Int, PostEntity>

    @Query("SELECT * FROM posts WHERE visibility = 'EVERYONE' ORDER BY isOwn DESC, timestamp DESC")
    fun getGlobalPostsPagingSource(myUid: String): PagingSource<Int, PostEntity>

    @Query("UPDATE posts SET isGifted = 1 WHERE id = :postId")
    suspend fun markAsGifted(postId: String)

    /**
     * Sets count, gifted flag and animation in one statement, so readers never see only part of
     * the update.
     */
    @Query("UPDATE posts SET giftsCount = :count, isGifted = 1, lastGiftResultAnimation = :reactionType WHERE id = :postId")
    suspend fun updateGiftResult(postId: String, count: Int, reactionType: String)

    @Query("UPDATE posts SET giftsCount = :count WHERE id = :postId")
    suspend fun updateGiftsCount(postId: String, count: Int)

    @Query("DELETE FROM posts")
    suspend fun clearAll()

    /**
     * With one value NOT IN behaves like !=, and rows whose authorId is NULL are never deleted.
     */
    @Query("DELETE FROM posts WHERE authorId NOT IN (:myUid)")
    suspend fun clearOtherUsersPosts(myUid: String)

    /**
     * An empty keepIds list deletes every post of uid.
     */
    @Query("DELETE FROM posts WHERE authorId = :uid AND id NOT IN (:keepIds)")
    suspend fun deleteStalePostsForUser(uid: String, keepIds: List<String>)

    @Query("DELETE FROM posts WHERE authorId = :uid")
    suspend fun deleteAllPostsForUser(uid: String)

    @Query("DELETE FROM posts WHERE id = :postId")
    suspend fun deleteById(postId: String)
}
