/*
 * Keeps a friends list for the screen and opens chats with friends, using the profile, auth and
 * chat repositories. The list comes from the repository's friends flow and from direct load calls,
 * and both write into the same LiveData. Three loading flags drive the spinners: isLoading, plus a
 * refresh flag kept both as LiveData and as StateFlow. Opening a chat posts a navigation event,
 * which the screen must clear through resetChatNavigation.
 */
package com.solrodor.app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.data.models.ProfileSeed
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FriendsListViewModel @Inject constructor(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val chatRepository: ChatRepository
) : ViewModel() {

    val friendsState = profileRepository.friendsFlow
    /**
     * This StateFlow and the isRefreshing LiveData are always set and cleared together, so
     * observers of either form see the same refresh state.
     */
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshingState: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    val friends = MutableLiveData<List<ProfileResponse>>()
    val error = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()
    val messageRequestSuccess = MutableLiveData<Boolean>()

    /**
     * Emits Pair(chatId, otherUid) when a chat navigation should occur.
     * Null means no pending navigation.
     */
    val chatNavigationEvent = MutableLiveData<Pair<String, String>>()

    /**
     * The collector starts before the first load, so the list follows any later emission of the
     * repository flow as well as the direct load result.
     */
    init {
        viewModelScope.launch {
            friendsState.collect { friends.value = it }
        }
        loadFriends()
    }

    /**
     * Returns an empty string rather than null when no uid is available.
     */
    fun getMyUid(): String = authRepository.getUid().orEmpty()

    fun refresh() {
        _isRefreshing.value = true
        isRefreshing.value = true
        loadFriends(forceRefresh = true)
    }

    fun onScreenStarted() {
        loadFriends()
    }

    /**
     * The finally block clears every loading flag whether the call succeeds or throws, so a failed
     * refresh still stops its spinner.
     */
    fun loadFriends(forceRefresh: Boolean = false) {
        viewModelScope.launch {
            try {
                // Only show loading spinner if the list has not been loaded yet and not force refreshing
                if (friendsState.value == null && !forceRefresh) {
                    isLoading.value = true
                }
                val result = profileRepository.getFriendsList(forceRefresh)
                friends.value = result
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
                isRefreshing.value = false
                _isRefreshing.value = false
            }
        }
    }

    fun seedFriendProfile(friend: ProfileResponse) {
        profileRepository.seedProfile(
            ProfileSeed(
                uid = friend.uid,
                username = friend.username,
                avatarUrl = friend.avatarUrl,
                googleProfilePictureUrl = friend.googleProfilePictureUrl,
                relationship = Relationship.FRIEND
            )
        )
    }

    /**
     * On an exception the flag is set to false and the message goes to error, so observers get a
     * result either way.
     */
    fun sendMessageRequest(otherUid: String) {
        viewModelScope.launch {
            try {
                val success = profileRepository.sendMessageRequest(otherUid)
                messageRequestSuccess.value = success
            } catch (e: Exception) {
                messageRequestSuccess.value = false
                error.value = e.message
            }
        }
    }

    fun openChat(friend: ProfileResponse) {
        // An empty uid returns before isLoading is set, so nothing happens on screen.
        val otherUid = friend.uid.takeIf { it.isNotEmpty() } ?: return
        isLoading.value = true
        viewModelScope.launch {
            try {
                val displayName = friend.username ?: ""
                // The Google picture wins when both are set; for example, with a null Google
                // picture the avatarUrl is used.
                val photoUrl = friend.googleProfilePictureUrl ?: friend.avatarUrl
                when (val result = chatRepository.createChat(otherUid, displayName, photoUrl)) {
                    is ApiResult.Success -> {
                        // The pair holds the chatId first and the other user's uid second.
                        chatNavigationEvent.value = Pair(result.data.chatId, otherUid)
                    }
                    is ApiResult.Error -> error.value = result.message
                }
            } catch (e: Exception) {
                error.value = e.message
            } finally {
                isLoading.value = false
            }
        }
    }

    /**
     * LiveData gives its last value to new observers, so clearing it stops the same navigation
     * from running again.
     */
    fun resetChatNavigation() {
        chatNavigationEvent.value = null
    }
}
