/*
 * Loads the user's incoming message requests from ProfileRepository and lets the UI confirm or
 * reject each one, publishing every outcome through LiveData. The first load starts as soon as the
 * view model is created. Confirm and reject follow the same steps: mark the uid "processing" in
 * requestStates, call the repository in viewModelScope, and on success mark the final state, wait
 * 1200 ms, then drop the request from the list and post its uid to actionCompleted. On failure the
 * uid's state entry is removed and the problem is reported through handleError or error.
 */
package com.solrodor.app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.data.network.NoInternetException
import com.solrodor.app.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@HiltViewModel
class MessageRequestsViewModel @Inject constructor(
    private val profileRepository: ProfileRepository
) : ViewModel() {

    val requests = MutableLiveData<List<IncomingMessageRequest>>()
    val error = MutableLiveData<String?>()
    val isLoading = MutableLiveData<Boolean>()
    val isRefreshing = MutableLiveData<Boolean>()
    val actionCompleted = MutableLiveData<String?>()
    val isOffline = MutableLiveData<Boolean>()

    // "processing" | "confirmed" | "rejected"
    val requestStates = MutableLiveData<Map<String, String>>(emptyMap())

    init {
        loadRequests()
    }

    fun refresh(isManual: Boolean = true) {
        isOffline.value = false
        if (isManual) isRefreshing.value = true
        // Clears any leftover "confirmed" or "rejected" marks, since those entries are never
        // removed after a successful action.
        requestStates.value = emptyMap()
        loadRequests(isManualRefresh = isManual)
    }

    fun loadRequests(isManualRefresh: Boolean = false) {
        // A manual refresh shows only isRefreshing, not isLoading; the finally block resets both
        // flags either way.
        if (!isManualRefresh) isLoading.value = true
        viewModelScope.launch {
            try {
                // If the call throws, requests keeps its previous list, and handleError decides
                // what the UI sees.
                requests.value = profileRepository.listIncomingRequests()
                isOffline.value = false
            } catch (e: Exception) {
                handleError(e)
            } finally {
                isLoading.value = false
                isRefreshing.value = false
            }
        }
    }

    fun confirmRequest(request: IncomingMessageRequest) {
        requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
            put(request.uid, "processing")
        }
        viewModelScope.launch {
            try {
                val conversationId = profileRepository.confirmMessageRequest(request.uid)
                isOffline.value = false
                // A null conversation id counts as failure, just as a false result does for a
                // rejection.
                if (conversationId != null) {
                    requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
                        put(request.uid, "confirmed")
                    }
                    delay(1200) // brief confirmed display
                    // The request stays visible as "confirmed" during the delay, and it is removed
                    // from the list only afterwards.
                    requests.value = requests.value?.filter { it.uid != request.uid }
                    actionCompleted.value = request.uid
                } else {
                    requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
                        remove(request.uid)
                    }
                    error.value = "Failed to confirm request"
                }
            } catch (e: Exception) {
                requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
                    remove(request.uid)
                }
                handleError(e)
            }
        }
    }

    fun rejectRequest(fromUid: String) {
        requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
            put(fromUid, "processing")
        }
        viewModelScope.launch {
            try {
                val success = profileRepository.rejectMessageRequest(fromUid)
                isOffline.value = false
                if (success) {
                    requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
                        put(fromUid, "rejected")
                    }
                    delay(1200)
                    requests.value = requests.value?.filter { it.uid != fromUid }
                    actionCompleted.value = fromUid
                } else {
                    requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
                        remove(fromUid)
                    }
                    error.value = "Failed to reject request"
                }
            } catch (e: Exception) {
                requestStates.value = (requestStates.value ?: emptyMap()).toMutableMap().apply {
                    remove(fromUid)
                }
                handleError(e)
            }
        }
    }

    /**
     * An offline failure sets only isOffline and leaves error untouched; any other exception sets
     * error to its message, which may be null.
     */
    private fun handleError(e: Exception) {
        if (e is NoInternetException) {
            isOffline.value = true
        } else {
            error.value = e.message
        }
    }
}
