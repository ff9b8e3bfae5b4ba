/*
 * Fronts the feed API and a Room cache of posts, and keeps three in-memory StateFlows (moments,
 * the current user's photo post, photo feed meta) that callers observe. Paged reading runs through
 * a Pager: its remote mediator fetches pages into Room and reports moments, photos and meta
 * through a callback, while Room paging sources supply what is shown. One-shot calls check the
 * Retrofit response, write any returned post into Room, and otherwise throw ApiException built by
 * parseApiError. Gifting debits the wallet before the request and then either applies the server
 * balance or restores the earlier one.
 */
package com.solrodor.app.data.repository

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import com.solrodor.app.data.local.MirrorDatabase
import com.solrodor.app.data.local.entities.toDto
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.CreatePostRequest
import com.solrodor.app.data.models.CreatePostResponse
import com.solrodor.app.data.models.EditPostRequest
import com.solrodor.app.data.models.EditPostResponse
import com.solrodor.app.data.models.FeedResponse
import com.solrodor.app.data.models.GiftPostRequest
import com.solrodor.app.data.models.MarkPostsSeenRequest
import com.solrodor.app.data.models.MediaPostStatus
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.PhotoFeedMeta
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.TrendingHashtag
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.parseApiError
import com.solrodor.app.utils.FeedVisibility
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToLong
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * As a singleton, every injected caller shares the same StateFlows, so a write from the mediator
 * callback or from a fetch is seen by all observers.
 */
@Singleton
class FeedRepository @Inject constructor(
    private val api: ApiService,
    private val database: MirrorDatabase,
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository
) {
    /**
     * Replaced wholesale by the mediator callback, even with an empty list, but only by a
     * non-empty list in getGlobalFeed.
     */
    private val _moments = MutableStateFlow<List<MomentDto>>(emptyList())
    fun getMoments() = _moments.asStateFlow()

    // Current user's photo post
    private val _myPhotoPost = MutableStateFlow<PostDto?>(null)
    fun getMyPhotoPost() = _myPhotoPost.asStateFlow()

    // Photo feed meta from the latest feed response.
    private val _photoMeta = MutableStateFlow<PhotoFeedMeta?>(null)
    fun getPhotoMeta() = _photoMeta.asStateFlow()

    /**
     * Resets only the in-memory flows; cached posts in the database are left as they are.
     */
    fun clearData() {
        _moments.value = emptyList()
        _myPhotoPost.value = null
        _photoMeta.value = null
    }

    /**
     * Returns a Flow of PagingData<PostDto> backed by the paging library with REMOTE_MEDIATOR support.
     * - feedType "global": global posts
     * - feedType "media": media posts
     * - hashtag != null: filter by hashtag
     */
    @OptIn(ExperimentalPagingApi::class)
    fun getFeedStream(
        feedType: String = "global",
        hashtag: String? = null
    ): Flow<PagingData<PostDto>> {
        // getUid may return null; orEmpty gives the DAO queries and the mediator a non-null
        // string.
        val currentUid = authRepository.getUid().orEmpty()
        // A non-null hashtag overrides feedType for choosing the Room paging source. The
        // mediator below receives the same effective feedType alongside the hashtag.
        val effectiveFeedType = if (hashtag != null) {
            // hashtag filter — reuse "hashtag" feedType key for DAO dispatch
            "hashtag"
        } else {
            feedType
        }

        // The mediator only fills the database; the UI pages come from the DAO source chosen
        // below. For example, feedType "media" with hashtag "cats" becomes "hashtag", which falls
        // to the else branch and reads getFriendsOrHashtagPostsPagingSource.
        return Pager(
            config = PagingConfig(
                pageSize = FeedVisibility.PAGE_SIZE,
                enablePlaceholders = false
            ),
            remoteMediator = FeedRemoteMediator(
                apiService = api,
                database = database,
                feedType = effectiveFeedType,
                hashtag = hashtag,
                myUid = currentUid,
                onDataFetched = { moments, photos, meta ->
                    _moments.value = moments
                    _myPhotoPost.value = photos.firstOrNull { it.uid == currentUid }
                    _photoMeta.value = meta
                }
            ),
            pagingSourceFactory = {
                when (effectiveFeedType) {
                    "global" -> database.postDao().getGlobalPostsPagingSource(currentUid)
                    "media"  -> database.postDao().getMediaPostsPagingSource(currentUid)
                    else     -> database.postDao().getFriendsOrHashtagPostsPagingSource(currentUid)
                }
            }
        ).flow.map { pagingData -> pagingData.map { entity -> entity.toDto() } }
    }

    /**
     * Reads only the local cache, with no network call, and emits a new mapped list each time the
     * DAO flow emits.
     */
    fun getPostsForUser(uid: String): Flow<List<PostDto>> {
        return database.postDao().getPostsForUser(uid).map { list -> list.map { it.toDto() } }
    }

    // ── Fetches ────────────────────────────────────────────────────────────

    /** Fetches a page of the global feed and caches its posts. */
    suspend fun getGlobalFeed(before: Long? = null): FeedResponse {
        // before is passed straight to the API as the page position; null asks for the first page.
        val response = api.getGlobalFeed(before)
        if (response.isSuccessful && response.body() != null) {
            val res = response.body()!!
            if (res.moments.isNotEmpty()) _moments.value = res.moments
            if (res.photos.isNotEmpty()) {
                // A non-empty photo list with no post by this uid sets the photo post to null.
                val currentUid = authRepository.getUid()
                _myPhotoPost.value = res.photos.firstOrNull { it.uid == currentUid }
            }
            // Only a non-null photoMeta replaces the current one
            res.photoMeta?.let { _photoMeta.value = it }
            // Prune old seen-post tombstones. Best-effort — failure must not fail the feed fetch.
            pruneOldSeenPosts()
            // Cache to Room
            database.postDao().insertPosts(res.posts.map { it.toEntity() })
            return res
        }
        throw ApiException(parseApiError(response))
    }

    /**
     * Deletes hidden-post tombstones older than FeedVisibility.pruneCutoff(); any exception is
     * swallowed so a feed fetch never fails here.
     */
    suspend fun pruneOldSeenPosts() {
        try {
            database.hiddenPostDao().prune(FeedVisibility.pruneCutoff())
        } catch (_: Exception) {
            // ignore — best-effort
        }
    }

    /**
     * Any post in the response becomes the current user's photo post as well as being cached, even
     * for this text-only request.
     */
    suspend fun createPost(text: String): CreatePostResponse {
        val response = api.createPost(CreatePostRequest(text))
        if (response.isSuccessful && response.body() != null) {
            val result = response.body()!!
            result.post?.let {
                _myPhotoPost.value = it
                database.postDao().insertPosts(listOf(it.toEntity()))
            }
            return result
        }
        throw ApiException(parseApiError(response))
    }

    /**
     * postId is sent as a multipart field with the image; on success the returned post is stored
     * in the flow and in the database, just as in createPost.
     */
    suspend fun createPhotoPost(photo: MultipartBody.Part, text: RequestBody, postId: RequestBody): CreatePostResponse {
        val response = api.createPhotoPost(photo, text, postId)
        if (response.isSuccessful) {
            val result = response.body()!!
            result.post?.let {
                _myPhotoPost.value = it
                database.postDao().insertPosts(listOf(it.toEntity()))
            }
            return result
        }
        throw ApiException(parseApiError(response))
    }

    /** Uploads a video post with a poster frame. Returns the CreatePostResponse. */
    suspend fun createVideoPost(
        video: MultipartBody.Part,
        poster: MultipartBody.Part,
        text: RequestBody,
        postId: RequestBody
    ): CreatePostResponse {
        // Same success path as createPhotoPost, with the poster frame uploaded as a second part.
        val response = api.createVideoPost(video, poster, text, postId)
        if (response.isSuccessful) {
            val result = response.body()!!
            result.post?.let {
                _myPhotoPost.value = it
                database.postDao().insertPosts(listOf(it.toEntity()))
            }
            return result
        }
        throw ApiException(parseApiError(response))
    }

    /**
     * Passes the status through without caching or touching any flow.
     */
    suspend fun getMediaPostStatus(): MediaPostStatus {
        val response = api.getMediaPostStatus()
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(parseApiError(response))
    }

    /**
     * The edited post is written back into the database only; _myPhotoPost is not updated here.
     */
    suspend fun editPost(postId: String, text: String): EditPostResponse {
        val response = api.editPost(EditPostRequest(postId, text))
        if (response.isSuccessful && response.body() != null) {
            val result = response.body()!!
            result.post?.let {
                database.postDao().insertPosts(listOf(it.toEntity()))
            }
            return result
        }
        throw ApiException(parseApiError(response))
    }

    /**
     * A response with success false returns false without throwing and leaves the cached row; only
     * an HTTP failure or a missing body throws.
     */
    suspend fun deletePost(postId: String): Boolean {
        val response = api.deletePost(mapOf("id" to postId))
        if (response.isSuccessful && response.body() != null) {
            val isSuccess = response.body()!!.success
            if (isSuccess) {
                database.postDao().deleteById(postId)
            }
            return isSuccess
        }
        throw ApiException(parseApiError(response))
    }

    /**
     * The estimate is in milli-units and ignores case: "Epic" debits 300, "inspire" or "inspiring"
     * 200, anything else 100.
     */
    suspend fun giftPost(postId: String, reactionType: String): Int {
        // Optimistic wallet debit — estimate the cost before the server responds.
        val debitMilli = when (reactionType.lowercase()) {
            "epic" -> (0.3 * 1000).roundToLong()
            "inspire", "inspiring" -> (0.2 * 1000).roundToLong()
            else -> (0.1 * 1000).roundToLong()
        }
        // Stays null unless a debit was applied; it is what restoreBalance receives on every
        // failure path.
        var previousBalance: Long? = null
        if (debitMilli > 0L) {
            previousBalance = walletRepository.updateBalanceOptimistically(debitMilli)
        }

        // A thrown network error undoes the debit before it is rethrown, so the wallet never keeps
        // an estimate for a call that did not complete.
        val response = try {
            api.giftPost(GiftPostRequest(postId, reactionType))
        } catch (e: Exception) {
            walletRepository.restoreBalance(previousBalance)
            throw e
        }

        // On success the server's balance replaces the estimate; on success false the previous
        // balance is restored.
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            if (body.success) {
                walletRepository.applyServerBalance(body.newBalanceMilli)
            } else {
                walletRepository.restoreBalance(previousBalance)
            }
            // The gift count is written to Room only when success is true, with a missing count
            // stored as 0.
            val gifts = body.giftsCount ?: 0
            // The count is still returned when success is false, for example 0 if giftsCount is
            // missing.
            if (body.success) database.postDao().updateGiftResult(postId, gifts, reactionType)
            // Refresh the profile
            profileRepository.refreshProfile()
            return gifts
        }

        // Restore optimistic debit
        walletRepository.restoreBalance(previousBalance)
        throw ApiException(parseApiError(response))
    }

    // Best-effort: records impressions for the viewed posts; failures are ignored.
    suspend fun markPostsSeen(postIds: List<String>) {
        // An empty list sends no request.
        if (postIds.isEmpty()) return
        try {
            api.markPostsSeen(MarkPostsSeenRequest(postIds))
        } catch (_: Exception) {
            // ignore — best-effort
        }
    }

    // ── Hashtag discovery ──────────────────────────────────────────────────

    /** Top trending hashtags. Fails silently (returns empty list). */
    suspend fun getTrendingHashtags(): List<TrendingHashtag> {
        // Only unsuccessful responses become an empty list; an exception thrown by the call itself
        // is not caught here.
        val response = api.getTrendingHashtags()
        if (response.isSuccessful) return response.body() ?: emptyList()
        return emptyList()
    }

    /** Fetch a specific hashtag feed. */
    suspend fun getFeedByHashtag(tag: String): FeedResponse {
        // Unlike getGlobalFeed, the result is neither cached in the database nor used to update
        // any flow.
        val response = api.getFeedByHashtag(tag)
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(parseApiError(response))
    }

    /** Autocomplete prefix search — returns matching tags, or an empty list on failure. */
    suspend fun autocompleteHashtags(prefix: String): List<String> {
        // Same failure handling as getTrendingHashtags: HTTP errors or a null body give an empty
        // list.
        val response = api.autocompleteHashtags(prefix)
        if (response.isSuccessful) return response.body() ?: emptyList()
        return emptyList()
    }
}
