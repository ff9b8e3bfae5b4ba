/*
 * Backs a screen showing another user's public profile. The target uid, read first from saved
 * state under "targetUid", feeds two flows from ProfileRepository: one for the profile and one for
 * the relationship. Init coroutines copy both into LiveData fields that the screen observes.
 * loadPublicProfile makes a one-shot fetch that also loads the gift summary, the friendship
 * details and the pending request id, and it clears the loading and refreshing flags when it
 * finishes. The action methods work on a passed uid or on lastTargetUid and send most failures
 * through handleError; those that need lastTargetUid do nothing until a load has set it.
 */
package com.solrodor.app.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.GiftDto
import com.solrodor.app.data.models.GiftSummaryResponse
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.network.NoInternetException
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.repository.GiftRepository
import com.solrodor.app.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class PublicProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val chatRepository: ChatRepository,
    private val giftRepository: GiftRepository,
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Single source for both flatMapLatest pipelines. Setting a new uid cancels the flows of the
     * previous uid and subscribes to the new one.
     */
    private val _currentTargetUid = MutableStateFlow<String?>(savedStateHandle["targetUid"])

    /**
     * Started eagerly, so value is current even with no collectors; loadPublicProfile reads it to
     * decide whether a profile is already shown. It stays null while the uid is null or empty.
     */
    val profileState: StateFlow<PublicProfileResponse?> = _currentTargetUid
        .flatMapLatest { uid ->
            if (!uid.isNullOrEmpty()) {
                profileRepository.getPublicProfileFlow(uid)
            } else {
                flowOf(null)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * UNKNOWN is both the initial value and the value for a missing uid. The init collector
     * ignores UNKNOWN, so the friendship flags keep whatever they last held.
     */
    val relationshipState: StateFlow<Relationship> = _currentTargetUid
        .flatMapLatest { uid ->
            if (!uid.isNullOrEmpty()) {
                profileRepository.getRelationshipFlow(uid)
            } else {
                flowOf(Relationship.UNKNOWN)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, Relationship.UNKNOWN)

    /**
     * Mirrors the isRefreshing LiveData for flow consumers; every path that changes one also sets
     * the other.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshingState: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    /**
     * Clears the offline flag before retrying so an offline banner hides during the attempt.
     * Without a remembered uid nothing loads, so both flags are reset here or they would stay
     * true.
     */
    fun refresh() {
        isOffline.value = false
        _isRefreshing.value = true
        isRefreshing.value = true
        // loadPublicProfile resets the refreshing flags when it finishes
        lastTargetUid?.let { loadPublicProfile(it, isManualRefresh = true) } ?: run {
            _isRefreshing.value = false
            isRefreshing.value = false
        }
    }

    /**
     * Observed by the views. friendsSince, canUnfriend and unfriendDaysRemaining are written only
     * when a fetched profile reports isFriend true.
     */
    val profile = MutableLiveData<PublicProfileResponse?>()
    val friendshipStatus = MutableLiveData(FriendshipStatus.NONE)
    val giftSummary = MutableLiveData<GiftSummaryResponse?>()
    val isFriend = MutableLiveData(false)
    val isPendingOutgoing = MutableLiveData(false)
    val isPendingIncoming = MutableLiveData(false)
    val isSelf = MutableLiveData(false)
    val friendsSince = MutableLiveData<Int?>()
    val canUnfriend = MutableLiveData(false)
    val unfriendDaysRemaining = MutableLiveData(0)
    val gifts = MutableLiveData<List<GiftDto>?>()

    val error = MutableLiveData<String?>()
    val loading = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()
    val giftSendSuccess = MutableLiveData<Boolean>()
    /**
     * Holds "request_sent" after a sent request but readable phrases after other actions, so
     * observers must handle both forms.
     */
    val actionSuccess = MutableLiveData<String?>()
    /**
     * Pair of chat id and other user's uid; a one-shot event cleared through resetChatNavigation
     * after the screen navigates.
     */
    val chatNavigationEvent = MutableLiveData<Pair<String, String>?>()
    /**
     * Cached for cancelMessageRequest; null makes that method look the id up again.
     */
    val currentRequestId = MutableLiveData<String?>()
    val isOffline = MutableLiveData<Boolean>()

    /**
     * Target for the action methods, set only by loadPublicProfile. While null, the methods that
     * depend on it return at once.
     */
    private var lastTargetUid: String? = savedStateHandle["targetUid"]

    enum class FriendshipStatus { NONE, PENDING_OUTGOING, PENDING_INCOMING, FRIEND }

    init {
        // Mirror the state flows into LiveData
        viewModelScope.launch {
            profileState.collect { profile.value = it }
        }
        viewModelScope.launch {
            // Maps each known relationship to exactly one true flag: for example PENDING_OUT gives
            // FriendshipStatus.PENDING_OUTGOING with only isPendingOutgoing true.
            relationshipState.collect { relationship ->
                when (relationship) {
                    Relationship.FRIEND -> {
                        friendshipStatus.value = FriendshipStatus.FRIEND
                        isFriend.value = true
                        isPendingOutgoing.value = false
                        isPendingIncoming.value = false
                    }
                    Relationship.PENDING_OUT -> {
                        friendshipStatus.value = FriendshipStatus.PENDING_OUTGOING
                        isFriend.value = false
                        isPendingOutgoing.value = true
                        isPendingIncoming.value = false
                    }
                    Relationship.PENDING_IN -> {
                        friendshipStatus.value = FriendshipStatus.PENDING_INCOMING
                        isFriend.value = false
                        isPendingOutgoing.value = false
                        isPendingIncoming.value = true
                    }
                    Relationship.NONE -> {
                        friendshipStatus.value = FriendshipStatus.NONE
                        isFriend.value = false
                        isPendingOutgoing.value = false
                        isPendingIncoming.value = false
                    }
                    Relationship.UNKNOWN -> { /* Nothing to update */ }
                }
            }
        }
        
        // Loads at creation when saved state already carries a uid; a later onScreenStarted with
        // the same uid loads again.
        val initUid: String? = savedStateHandle["targetUid"]
        if (!initUid.isNullOrEmpty()) loadPublicProfile(initUid)
    }


    /**
     * Every call runs a fresh load, even for the uid already shown.
     */
    fun onScreenStarted(targetUid: String) {
        if (_currentTargetUid.value != targetUid) {
            _currentTargetUid.value = targetUid
        }
        loadPublicProfile(targetUid)
    }

    /**
     * An empty uid sets an error, and the user's own uid sets isSelf; both return without fetching
     * and reset only the refreshing flags.
     */
    fun loadPublicProfile(targetUid: String, isManualRefresh: Boolean = false) {
        if (targetUid.isEmpty()) { error.value = "Invalid user ID"; isRefreshing.value = false; _isRefreshing.value = false; return }
        _currentTargetUid.value = targetUid
        lastTargetUid = targetUid
        val currentUid = authRepository.getUid()
        if (targetUid == currentUid) { isSelf.value = true; isRefreshing.value = false; _isRefreshing.value = false; return }

        isSelf.value = false
        // Show loading only when nothing is shown yet and this isn't a manual refresh
        if (profileState.value == null && !isManualRefresh) {
            loading.value = true
        }

        // The gift summary, friends-since and unfriend checks start their own coroutines and are
        // not awaited, so the finally block can run before they finish.
        viewModelScope.launch {
            try {
                // Bypasses caching only for a manual refresh, as forceRefresh is tied to
                // isManualRefresh.
                val profileData = profileRepository.getPublicProfile(targetUid, forceRefresh = isManualRefresh)
                
                profile.value = profileData
                isOffline.value = false
                loadGiftSummary(targetUid)

                // isFriend is compared with true, so both null and false skip the friend-only
                // lookups.
                if (profileData.isFriend == true) {
                    loadFriendsSince(targetUid)
                    checkUnfriendEligibility(targetUid)
                }
                
                try {
                    // A failed status lookup clears currentRequestId.
                    val statusData = profileRepository.getRequestStatus(targetUid)
                    currentRequestId.value = statusData.requestId
                } catch (_: Exception) {
                    currentRequestId.value = null
                }
            } catch (e: Exception) {
                // Report the error when there is no profile data to show, or when a manual
                // refresh finds no connection.
                if (profileState.value == null || (isManualRefresh && e is NoInternetException)) {
                    handleError(e)
                }
            } finally {
                // Runs on both success and failure, so a failed fetch never leaves a spinner or
                // refresh indicator on.
                loading.value = false
                isRefreshing.value = false
                _isRefreshing.value = false
            }
        }
    }

    /**
     * Only a successful result is written; on failure giftSummary keeps its previous value and no
     * error is shown.
     */
    private fun loadGiftSummary(targetUid: String) {
        viewModelScope.launch {
            giftRepository.fetchGiftSummary(targetUid).onSuccess { summary ->
                giftSummary.value = summary
            }
        }
    }

    /**
     * Failures are swallowed, leaving friendsSince unchanged.
     */
    private fun loadFriendsSince(targetUid: String) {
        viewModelScope.launch {
            try { val result = profileRepository.getFriendsSince(targetUid); friendsSince.value = result.days }
            catch (_: Exception) { }
        }
    }

    /**
     * Stores whether removal is allowed now and how many days remain; failures leave both values
     * as they were.
     */
    private fun checkUnfriendEligibility(targetUid: String) {
        viewModelScope.launch {
            try {
                val response = profileRepository.canRemoveFriend(targetUid)
                canUnfriend.value = response.canRemove; unfriendDaysRemaining.value = response.daysRemaining
            } catch (_: Exception) { }
        }
    }

    /**
     * Defaults to a price of 1.0 USDT. Only a true result sets actionSuccess; false clears loading
     * silently.
     */
    fun sendMessageRequest(priceUSDT: Double = 1.0) {
        val targetUid = lastTargetUid ?: return
        loading.value = true
        viewModelScope.launch {
            try {
                val success = profileRepository.sendMessageRequest(targetUid, priceUSDT)
                if (success) { actionSuccess.value = "request_sent" }
            } catch (e: Exception) {
                handleError(e)
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * Aliases that forward to the methods below; the request and unfriend forms act on
     * lastTargetUid.
     */
    fun sendPaidRequest(targetUid: String, priceUSDT: Double = 1.0) = sendMessageRequest(priceUSDT)
    fun confirmRequest(fromUid: String) = acceptMessageRequest(fromUid)
    fun rejectRequest(fromUid: String) = rejectMessageRequest(fromUid)
    fun cancelRequest() = cancelMessageRequest()
    fun unfriend(targetUid: String) = unfriend()

    /**
     * Reads the profile already in profileState: the username falls back to an empty string, and
     * the picture falls back from the Google URL to the avatar URL, else null.
     */
    fun openChat() {
        val targetUid = lastTargetUid ?: return
        val p = profileState.value
        val username = p?.username ?: ""
        val googleProfilePictureUrl = p?.googleProfilePictureUrl ?: p?.avatarUrl
        viewModelScope.launch {
            try {
                // An ApiResult.Error shows its message directly, without handleError, so isOffline
                // is not set on this path.
                when (val result = chatRepository.createChat(targetUid, username, googleProfilePictureUrl)) {
                    is ApiResult.Success -> chatNavigationEvent.value = Pair(result.data.chatId, targetUid)
                    is ApiResult.Error -> error.value = result.message
                }
            } catch (e: Exception) {
                handleError(e)
            }
        }
    }

    /**
     * A null chat id ends with no navigation and no message.
     */
    fun acceptMessageRequest(fromUid: String) {
        loading.value = true
        viewModelScope.launch {
            try {
                val chatId = profileRepository.confirmMessageRequest(fromUid)
                if (chatId != null) chatNavigationEvent.value = Pair(chatId, fromUid)
            } catch (e: Exception) {
                handleError(e)
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * Only a true result reports success; false just clears loading.
     */
    fun rejectMessageRequest(fromUid: String) {
        loading.value = true
        viewModelScope.launch {
            try {
                val success = profileRepository.rejectMessageRequest(fromUid)
                if (success) { actionSuccess.value = "Request rejected" }
            } catch (e: Exception) {
                handleError(e)
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * Needs a request id. It uses the cached one, or else queries the status; for example, after a
     * failed lookup during load, the query is tried once more here.
     */
    fun cancelMessageRequest() {
        val targetUid = lastTargetUid ?: return
        loading.value = true
        viewModelScope.launch {
            try {
                var requestId = currentRequestId.value
                if (requestId == null) {
                    // A failed lookup is treated as "no request"
                    try {
                        val statusData = profileRepository.getRequestStatus(targetUid)
                        requestId = statusData.requestId
                        currentRequestId.value = requestId
                    } catch (_: Exception) {
                        requestId = null
                    }
                }
                // An empty id counts as missing and sets "Request not found".
                if (!requestId.isNullOrEmpty()) {
                    val success = profileRepository.cancelMessageRequest(requestId, targetUid)
                    // On success the cached id is cleared, so a later cancel looks the status up
                    // again.
                    if (success) { actionSuccess.value = "Request canceled"; currentRequestId.value = null }
                } else { error.value = "Request not found"; loading.value = false }
            } catch (e: Exception) {
                handleError(e)
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * Success only reports "Friend removed"; the relationship flow is what updates the friendship
     * flags.
     */
    fun unfriend() {
        val targetUid = lastTargetUid ?: return
        loading.value = true
        viewModelScope.launch {
            try {
                val success = profileRepository.removeFriend(targetUid)
                if (success) { actionSuccess.value = "Friend removed" }
            } catch (e: Exception) {
                handleError(e)
            } finally {
                loading.value = false
            }
        }
    }

    /**
     * Does not touch loading. The callback gets true or false after the call, and lastTargetUid
     * may be null when passed on.
     */
    fun giftPost(postId: String, reactionType: String, onResult: (success: Boolean) -> Unit) {
        val targetUid = lastTargetUid
        viewModelScope.launch {
            try { profileRepository.giftPost(postId, reactionType, targetUid); onResult(true) }
            catch (e: Exception) { handleError(e); onResult(false) }
        }
    }

    fun resetChatNavigation() { chatNavigationEvent.value = null }

    /**
     * Offline errors set only the flag and no message. API errors are formatted by ErrorMapper
     * with the application context. Any other error shows its message, or a generic fallback when
     * the message is null or blank.
     */
    private fun handleError(e: Exception) {
        when (e) {
            is NoInternetException -> isOffline.value = true
            is ApiException -> error.value = ErrorMapper.getFormattedMessage(context, e.error)
            else -> error.value = e.message?.takeIf { it.isNotBlank() } ?: "Something went wrong. Please try again."
        }
    }


}
