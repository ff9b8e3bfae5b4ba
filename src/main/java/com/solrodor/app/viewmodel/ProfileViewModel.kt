/*
 * Holds the profile screen's state as flows and reloads it from the repositories. For a signed-in
 * uid, construction streams the profile, merged with that user's posts, into profile and starts a
 * silent refresh. Each refresh reloads the server profile, then the gift summary and the user's
 * own moment. hasActiveMoment is derived from both the profile and the loaded moment. Post edits
 * and deletes go straight to the feed repository, and any caught exception message is placed in
 * error.
 */
package com.solrodor.app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.GiftSummaryResponse
import com.solrodor.app.data.models.MomentDto
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.FeedRepository
import com.solrodor.app.data.repository.GiftRepository
import com.solrodor.app.data.repository.MomentRepository
import com.solrodor.app.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val feedRepository: FeedRepository,
    private val authRepository: AuthRepository,
    private val giftRepository: GiftRepository,
    private val momentRepository: MomentRepository
) : ViewModel() {

    private val _profile = MutableStateFlow<ProfileResponse?>(null)
    val profile: StateFlow<ProfileResponse?> = _profile.asStateFlow()

    private val _myMoment = MutableStateFlow<MomentDto?>(null)
    val myMoment: StateFlow<MomentDto?> = _myMoment.asStateFlow()

    /**
     * True when the profile flag is set or a moment was loaded, so a freshly fetched moment counts
     * before the profile reports it. Starts false and keeps collecting for 5 seconds after the
     * last subscriber leaves.
     */
    val hasActiveMoment = combine(_profile, _myMoment) { p, m ->
        p?.hasActiveMoment == true || m != null
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    private val _giftSummary = MutableStateFlow<GiftSummaryResponse?>(null)
    val giftSummary: StateFlow<GiftSummaryResponse?> = _giftSummary.asStateFlow()

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    init {
        // A null or empty uid skips both the stream and the first refresh, leaving every state
        // flow at its initial value.
        val uid = authRepository.getUid() ?: ""
        if (uid.isNotEmpty()) {
            viewModelScope.launch {
                // onStart seeds each source so combine can emit before both have produced a value;
                // until a profile arrives the result is null. Each profile is copied with the feed
                // stream's posts replacing its own list.
                combine(
                    profileRepository.getProfileFlow(uid).onStart { emit(null) },
                    feedRepository.getPostsForUser(uid).onStart { emit(emptyList()) }
                ) { profileResponse, posts ->
                    profileResponse?.copy(posts = posts)
                }.collect {
                    _profile.value = it
                }
            }
            refresh(isManual = false)
        }
    }

    fun refresh(isManual: Boolean = true) {
        viewModelScope.launch {
            if (isManual) _isRefreshing.value = true
            // The gift and moment loads launch their own coroutines, so their errors never reach
            // this catch and the flag may clear before they finish. A failing refreshProfile skips
            // both loads.
            try {
                profileRepository.refreshProfile()
                loadGiftSummary()
                loadMyMoment()
            } catch (e: Exception) {
                _error.value = e.message
            } finally {
                _isRefreshing.value = false
            }
        }
    }

    private fun loadMyMoment() {
        viewModelScope.launch {
            try {
                // Any failure is swallowed and the previous moment stays.
                _myMoment.value = momentRepository.getMyMoment()
            } catch (_: Exception) {}
        }
    }

    private fun loadGiftSummary() {
        val uid = authRepository.getUid() ?: return
        viewModelScope.launch {
            // A failed result is dropped, leaving the last summary in place.
            giftRepository.fetchGiftSummary(uid)
                .onSuccess { _giftSummary.value = it }
        }
    }

    /**
     * Non-manual, so the refreshing indicator is not switched on.
     */
    fun onScreenStarted() = refresh(isManual = false)

    fun deletePost(postId: String) {
        viewModelScope.launch {
            try {
                val success = feedRepository.deletePost(postId)
                // A false result leaves state untouched and sets no error.
                if (success) profileRepository.refreshProfile()
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }

    fun editPost(postId: String, text: String) {
        viewModelScope.launch {
            try {
                feedRepository.editPost(postId, text)
            } catch (e: Exception) {
                _error.value = e.message
            }
        }
    }
}
