package com.solrodor.app.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction

import com.solrodor.app.data.local.MirrorDatabase
import com.solrodor.app.data.local.entities.PostEntity
import com.solrodor.app.data.local.entities.RemoteKeys
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.PhotoFeedMeta
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.utils.FeedVisibility

import java.io.IOException

import retrofit2.HttpException

@OptIn(ExperimentalPagingApi::class)
class FeedRemoteMediator(
    private val apiService: ApiService,
    val database: MirrorDatabase,
    private val feedType: String = "global",
    private val hashtag: String? = null,
    /** Current user's id; on REFRESH only other users' cached posts are cleared when it is set. */
    val myUid: String? = null,
    /** Called with (moments, photos, photoMeta) after a successful REFRESH call, before DB insert. */
    private val onDataFetched: (
        moments: List<com.solrodor.app.data.models.MomentDto>,
        photos: List<com.solrodor.app.data.models.PostDto>,
        meta: com.solrodor.app.data.models.PhotoFeedMeta?,
    ) -> Unit = { _, _, _ -> }
) : RemoteMediator<Int, PostEntity>() {

    override suspend fun load(loadType: LoadType, state: PagingState<Int, PostEntity>): MediatorResult {
        return try {
            // A hashtag feed is fetched in a single call with no cursor, so APPEND ends at once
            // instead of repeating the same request.
            if (feedType == "hashtag" && loadType == LoadType.APPEND) {
                return MediatorResult.Success(endOfPaginationReached = true)
            }
            val loadKey = when (loadType) {
                LoadType.REFRESH -> null
                // The feed only grows at the end; nothing is ever loaded before the first item.
                LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
                LoadType.APPEND -> {
                    val remoteKeys = getRemoteKeyForLastItem(state)
                    // No key yet means the refresh's rows are not loaded into this state: not the
                    // end, Paging asks again once they are.
                    remoteKeys?.nextKey
                        ?: return MediatorResult.Success(endOfPaginationReached = remoteKeys != null)
                }
            }

            val response = when (feedType) {
                "hashtag" -> apiService.getFeedByHashtag(hashtag ?: "")
                "media"   -> apiService.getGlobalFeed(before = loadKey)
                "friends" -> apiService.getFriendsFeed(before = loadKey)
                else      -> apiService.getGlobalFeed(before = loadKey)
            }
            if (!response.isSuccessful) return MediatorResult.Error(HttpException(response))
            // A null body is treated as an empty page, which ends pagination.
            val feedResp  = response.body()
            val posts     = feedResp?.posts    ?: emptyList()
            val moments   = feedResp?.moments  ?: emptyList()
            val photos    = feedResp?.photos   ?: emptyList()
            val photoMeta = feedResp?.photoMeta

            // Only posts decide the end of paging; moments and photos do not count.
            val endOfPagination = posts.isEmpty()

            // Notify repository with the freshly fetched data before touching the DB
            if (loadType == LoadType.REFRESH) {
                onDataFetched(moments, photos, photoMeta)
                // Prune old hidden-post rows on each REFRESH; failures are ignored.
                try { database.hiddenPostDao().prune(FeedVisibility.pruneCutoff()) } catch (_: Exception) {}
            }

            database.withTransaction {
                if (loadType == LoadType.REFRESH) {
                    // Keys and posts are cleared in the same transaction, so an APPEND never reads
                    // a cursor for rows that are gone.
                    database.remoteKeysDao().clearRemoteKeys()

                    // Only delete other users' rows so the current user's own posts are kept.
                    val uid = myUid
                    if (!uid.isNullOrEmpty()) {
                        database.postDao().clearOtherUsersPosts(uid)
                    } else {
                        // Fallback when no uid is known.
                        database.postDao().clearAll()
                    }
                }

                val prevKey = null
                // Every row of a page gets the same nextKey, for example 100 if the last post's
                // timestamp is 100, and that value becomes `before` for the next APPEND.
                val nextKey = if (endOfPagination) null else posts.last().timestamp
                val keys    = posts.map { RemoteKeys(postId = it.id, prevKey = prevKey, nextKey = nextKey) }
                database.remoteKeysDao().insertAll(keys)
                database.postDao().insertPosts(posts.map { it.toEntity() })
            }

            MediatorResult.Success(endOfPaginationReached = endOfPagination)
        } catch (e: IOException) {
            MediatorResult.Error(e)
        } catch (e: HttpException) {
            MediatorResult.Error(e)
        }
    }

    private suspend fun getRemoteKeyForLastItem(state: PagingState<Int, PostEntity>): RemoteKeys? {
        // The last non-empty page is used, because trailing pages may be empty.
        return state.pages.lastOrNull { it.data.isNotEmpty() }?.data?.lastOrNull()
            ?.let { post -> database.remoteKeysDao().remoteKeysPostId(post.id) }
    }
}
