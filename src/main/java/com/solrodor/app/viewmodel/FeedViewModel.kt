/*
 * Drives a feed screen: the chosen feed type and hashtag feed a paged post stream, while profile,
 * wallet balance, moments, trending tags, hashtag suggestions and card status are exposed as state
 * flows. Actions such as creating, editing, deleting, gifting and downloading run in
 * viewModelScope. Failures from these actions go to the shared error flow, or to the caller's
 * callbacks. The init block starts pruning and the first round of refreshes. Seen post ids are
 * gathered in a set and sent in one batch after 3 seconds with no new ids, or when the view model
 * is cleared.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.solrodor.app.R
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.DownloadCardStatusResponse
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.data.models.TrendingHashtag
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.DownloadCardRepository
import com.solrodor.app.data.repository.DownloadCardRequiredException
import com.solrodor.app.data.repository.FeedRepository
import com.solrodor.app.data.repository.MediaCardRepository
import com.solrodor.app.data.repository.MediaNotFoundException
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.data.repository.WalletRepository
import com.solrodor.app.utils.MediaSaver
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The application context is used for string resources, the cache directory and gallery saving, so
 * it is not tied to any one screen.
 */
@HiltViewModel
class FeedViewModel @Inject constructor(
    private val feedRepository: FeedRepository,
    private val mediaCardRepository: MediaCardRepository,
    private val downloadCardRepository: DownloadCardRepository,
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val walletRepository: WalletRepository,
    @param:ApplicationContext private val context: Context
) : ViewModel() {

    private val _feedType = MutableStateFlow("global")
    val feedType: StateFlow<String> = _feedType.asStateFlow()

    private val _selectedHashtag = MutableStateFlow<String?>(null)
    val selectedHashtag: StateFlow<String?> = _selectedHashtag.asStateFlow()

    /**
     * combine emits whenever either input changes, and flatMapLatest drops the previous stream.
     * For example, type "global" with tag "x" requests getFeedStream("hashtag", "x"), and clearing
     * the tag requests getFeedStream("global", null). cachedIn keeps loaded pages for as long as
     * viewModelScope lives.
     */
    val feedState: Flow<PagingData<PostDto>> = combine(_feedType, _selectedHashtag) { type, tag ->
        Pair(type, tag)
    }.flatMapLatest { (type, tag) ->
        val effectiveType = if (tag != null) "hashtag" else type
        feedRepository.getFeedStream(effectiveType, tag)
    }.cachedIn(viewModelScope)

    private val _currentUser = MutableStateFlow<ProfileResponse?>(null)
    val currentUser: StateFlow<ProfileResponse?> = _currentUser.asStateFlow()

    private val _walletBalance = MutableStateFlow(0.0)
    val walletBalance: StateFlow<Double> = _walletBalance.asStateFlow()

    val moments: StateFlow<List<MomentDto>> = feedRepository.getMoments()

    val myPhotoPost: StateFlow<PostDto?> = feedRepository.getMyPhotoPost()

    // Enabled with an active media card when there is no own photo post or it is older than 24 hours
    val isPhotoPostEnabled: StateFlow<Boolean> = combine(
        feedRepository.getMyPhotoPost(),
        mediaCardRepository.mediaCardStatus
    ) { post, status ->
        if (status?.active != true) return@combine false
        // A null post means the user has no photo post yet, so an active card alone enables
        // posting.
        if (post == null) return@combine true
        // A missing timestamp counts as 0, which enables posting. For example, a post 25 hours old
        // gives 90,000,000 ms, which is above 86,400,000 and so returns true. Upstream collection
        // stops 5 seconds after the last subscriber leaves.
        val now = System.currentTimeMillis()
        (now - (post.timestamp ?: 0L)) > 86_400_000L
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = false
    )

    private val _trendingHashtags = MutableStateFlow<List<TrendingHashtag>>(emptyList())
    val trendingHashtags: StateFlow<List<TrendingHashtag>> = _trendingHashtags.asStateFlow()

    private val _hashtagSuggestions = MutableStateFlow<List<String>>(emptyList())
    val hashtagSuggestions: StateFlow<List<String>> = _hashtagSuggestions.asStateFlow()

    /**
     * This job is kept so that repeated refreshProfile calls, for example from giftPost, replace
     * the profile collector instead of stacking collectors.
     */
    private var profileCollectJob: Job? = null

    /**
     * Property initializers and init run in declaration order. These calls must therefore not
     * touch properties declared below, such as pendingSeenIds, _isRefreshing or _error.
     */
    init {
        viewModelScope.launch { feedRepository.pruneOldSeenPosts() }
        refreshProfile()
        refreshWalletBalance()
        fetchTrendingHashtags()
        refreshMoments()
        checkMediaCardStatus()
    }

    /**
     * Being a set, the same id reported twice inside one batch window is sent only once.
     */
    private val pendingSeenIds = mutableSetOf<String>()
    private var seenFlushJob: Job? = null

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val downloadCardStatus: StateFlow<DownloadCardStatusResponse?> = downloadCardRepository.status

    fun getCurrentUid(): String? = authRepository.getUid()

    fun setFeedType(type: String) {
        _selectedHashtag.value = null
        _feedType.value = type
    }

    fun filterByHashtag(tag: String) {
        _selectedHashtag.value = tag
    }

    /**
     * Errors are swallowed, and the status result is not read here.
     */
    fun checkMediaCardStatus() {
        viewModelScope.launch {
            try { mediaCardRepository.getMediaCardStatus() } catch (e: Exception) { }
        }
    }

    // Seen ids are batched and sent once no new post was seen for 3 seconds
    fun reportPostSeen(postId: String) {
        // Each call cancels the pending timer and starts a new one. Ids seen at 0 s, 1 s and 2 s
        // are therefore sent together at about 5 s.
        pendingSeenIds.add(postId)
        seenFlushJob?.cancel()
        seenFlushJob = viewModelScope.launch {
            delay(3_000)
            flushSeenIds()
        }
    }

    /**
     * The ids are copied and then cleared, so ids reported during the send go into the next batch.
     * The send runs in GlobalScope, which keeps running after viewModelScope is cancelled.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private fun flushSeenIds() {
        if (pendingSeenIds.isEmpty()) return
        val ids = pendingSeenIds.toList()
        pendingSeenIds.clear()
        GlobalScope.launch { feedRepository.markPostsSeen(ids) }
    }

    /**
     * Sends ids whose 3-second timer was cancelled along with viewModelScope.
     */
    override fun onCleared() {
        super.onCleared()
        flushSeenIds()
    }

    /**
     * Requests the global feed and ignores both the returned moments and any error.
     */
    fun refreshMoments() {
        viewModelScope.launch {
            try {
                feedRepository.getGlobalFeed().moments
            } catch (e: Exception) {
            }
        }
    }

    /**
     * On failure the balance keeps its last value, which is 0.0 before any success.
     */
    fun refreshWalletBalance() {
        viewModelScope.launch {
            try {
                val info = walletRepository.getWalletInfo()
                _walletBalance.value = info.balanceUSDT
            } catch (e: Exception) {
            }
        }
    }

    private var hashtagJob: Job? = null

    /**
     * The earlier request is cancelled first, so a late reply for an older prefix cannot overwrite
     * newer suggestions. A blank prefix clears the list without a request.
     */
    fun fetchHashtagSuggestions(prefix: String) {
        hashtagJob?.cancel()
        if (prefix.isBlank()) {
            _hashtagSuggestions.value = emptyList()
            return
        }
        hashtagJob = viewModelScope.launch {
            try {
                _hashtagSuggestions.value = feedRepository.autocompleteHashtags(prefix)
            } catch (e: Exception) {
            }
        }
    }

    private fun fetchTrendingHashtags() {
        viewModelScope.launch {
            try {
                _trendingHashtags.value = feedRepository.getTrendingHashtags()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Does nothing without a uid. Otherwise it collects the profile flow into _currentUser and
     * separately starts a profile refresh whose errors are ignored.
     */
    private fun refreshProfile() {
        val uid = authRepository.getUid() ?: return
        profileCollectJob?.cancel()
        profileCollectJob = viewModelScope.launch {
            profileRepository.getProfileFlow(uid).collect { _currentUser.value = it }
        }
        viewModelScope.launch {
            try { profileRepository.refreshProfile() } catch (e: Exception) {
            }
        }
    }

    /**
     * Passing isManual = false refreshes without showing the spinner. The finally block always
     * resets the flag. Trending tags and card status are fetched in their own coroutines, so their
     * failures never reach this catch.
     */
    fun refresh(isManual: Boolean = true) {
        viewModelScope.launch {
            if (isManual) _isRefreshing.value = true
            try {
                feedRepository.pruneOldSeenPosts()
                val tag = _selectedHashtag.value
                if (tag != null) feedRepository.getFeedByHashtag(tag) else feedRepository.getGlobalFeed()
                fetchTrendingHashtags()
                checkMediaCardStatus()
            } catch (e: Exception) {
                // API errors are formatted by ErrorMapper. Other errors use their message, or a
                // fallback string when the message is null.
                _error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message ?: context.getString(R.string.error_refresh_failed)
                }
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    /**
     * The profile is refreshed only when the repository reports success. A false result sets no
     * error.
     */
    fun deletePost(postId: String) {
        viewModelScope.launch {
            try {
                val success = feedRepository.deletePost(postId)
                if (success) {
                    profileRepository.refreshProfile()
                }
            } catch (e: Exception) {
                _error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message ?: context.getString(R.string.error_delete_post_failed)
                }
            }
        }
    }

    /**
     * Unlike the other actions, the fallback text here is a fixed English string rather than a
     * resource.
     */
    fun editPost(postId: String, text: String) {
        viewModelScope.launch {
            try {
                feedRepository.editPost(postId, text)
            } catch (e: Exception) {
                _error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message ?: "Error editing post"
                }
            }
        }
    }

    /**
     * refreshProfile and refreshWalletBalance launch their own coroutines, so onComplete(true)
     * fires before the new balance arrives. On error the callback gets false.
     */
    fun giftPost(postId: String, reactionType: String, onComplete: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            try {
                feedRepository.giftPost(postId, reactionType)

                refreshProfile()
                refreshWalletBalance()
                onComplete(true)
            } catch (e: Exception) {
                _error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message ?: context.getString(R.string.error_insufficient_balance)
                }
                onComplete(false)
            }
        }
    }

    fun clearError() {
        _error.value = null
    }

    /**
     * Checks the cached card status first, so an inactive card calls onNeedCard without any
     * network call.
     */
    fun downloadPostMedia(
        post: PostDto,
        onNeedCard: () -> Unit,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        val status = downloadCardRepository.status.value
        if (status?.active != true) {
            onNeedCard()
            return
        }

        viewModelScope.launch {
            // Any videoUrl marks the item as video, even when mediaType is not "video".
            val isVideo = post.mediaType == "video" || post.videoUrl != null
            // The temporary file name depends only on the post id, and the file is deleted on
            // every exit path.
            val tempFile = File(context.cacheDir, "download_${post.id}")

            try {
                downloadCardRepository.downloadPostMediaToFile(post.id, tempFile)
                val saved = MediaSaver.saveToGallery(context, tempFile, isVideo)
                tempFile.delete()
                if (saved) onSuccess() else onError("Failed to save media to gallery")
            } catch (e: DownloadCardRequiredException) {
                tempFile.delete()
                onNeedCard()
            } catch (e: MediaNotFoundException) {
                tempFile.delete()
                onError(context.getString(R.string.download_no_longer_available))
            } catch (e: CancellationException) {
                tempFile.delete()
                throw e
            } catch (e: Exception) {
                tempFile.delete()
                onError(e.message ?: "Download failed")
            }
        }
    }

    /**
     * onComplete receives response.success. Profile and trending tags are refreshed only on
     * success, and they run before onComplete.
     */
    fun createPost(text: String, onComplete: (Boolean) -> Unit) {
        viewModelScope.launch {
            try {
                val response = feedRepository.createPost(text)
                if (response.success) {
                    profileRepository.refreshProfile()
                    fetchTrendingHashtags()
                }
                onComplete(response.success)
            } catch (e: Exception) {
                _error.value = if (e is ApiException) {
                    ErrorMapper.getFormattedMessage(context, e.error)
                } else {
                    e.message ?: context.getString(R.string.error_create_post_failed)
                }
                onComplete(false)
            }
        }
    }
}
