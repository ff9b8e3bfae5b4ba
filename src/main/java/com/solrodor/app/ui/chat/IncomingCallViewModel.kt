/*
 * Backs the incoming-call screen, reading the call's identifiers from saved navigation state and
 * exposing UI state plus a one-shot launch event. On creation it listens to the chat event bus and
 * marks the screen dismissed when a cancel or end event carries the same callId. Answering claims
 * the call through the signaling manager, stops ringing, calls the repository, and either
 * publishes a CallLaunchEvent or records an error. The claim is released in a finally block
 * whatever the outcome. Declining plays the end sound and hands a CallEvent built from the saved
 * fields to the signaling manager.
 */
package com.solrodor.app.ui.chat

import android.content.Context
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.model.CallEvent
import com.solrodor.app.data.model.CallLaunchEvent
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.push.CallSignalingManager
import com.solrodor.app.push.ChatEvent
import com.solrodor.app.push.ChatEventBus
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for incoming call screen
 */
@HiltViewModel
class IncomingCallViewModel @Inject constructor(
    private val repository: ChatRepository,
    private val signalingManager: CallSignalingManager,
    private val eventBus: ChatEventBus,
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Missing arguments fall back to empty strings rather than failing, so an absent callId
     * matches only bus events whose callId is also empty.
     */
    private val callId: String = savedStateHandle["callId"] ?: ""
    private val chatId: String = savedStateHandle["chatId"] ?: ""
    private val callerId: String = savedStateHandle["callerId"] ?: ""
    private val callTypeStr: String = savedStateHandle["callType"] ?: "voice"
    /**
     * A missing "callType" argument resolves through fromApiValue("voice").
     */
    private val callType: CallType = CallType.fromApiValue(callTypeStr)
    private val roomName: String = savedStateHandle["roomName"] ?: ""

    private val _uiState = MutableStateFlow(IncomingCallUiState())
    val uiState: StateFlow<IncomingCallUiState> = _uiState.asStateFlow()

    // Event to trigger navigation to call screen
    private val _callLaunchEvents = MutableStateFlow<CallLaunchEvent?>(null)
    /**
     * Set only on a successful answer and never cleared here, so collectors see the last value
     * again after resubscribing.
     */
    val callLaunchEvents: StateFlow<CallLaunchEvent?> = _callLaunchEvents.asStateFlow()

    init {
        // Dismiss this incoming-call screen if the call is cancelled or
        // ended elsewhere — matched by callId.
        viewModelScope.launch {
            // The collection runs until viewModelScope is cancelled; every other event type maps
            // to false and is ignored.
            eventBus.events.collect { event ->
                val resolved = when (event) {
                    is ChatEvent.CallCancelled -> event.callId == callId
                    is ChatEvent.CallEnded -> event.callId == callId
                    else -> false
                }
                if (resolved) {
                    Log.d("IncomingCallVM", "Call $callId resolved elsewhere (event=$event) — dismissing")
                    com.solrodor.app.utils.CallSoundManager.playCallEndSound(context)
                    _uiState.update { it.copy(isDismissed = true) }
                }
            }
        }
    }

    /**
     * Answer the incoming call
     */
    fun answerCall() {
        // Re-entrancy guard
        if (_uiState.value.isAccepting) return
        // Both guards must pass before any state changes. Only this method releases the claim, in
        // the launched coroutine's finally, so every path that gets past here reaches that
        // release.
        if (!signalingManager.tryClaimAnswering(callId)) return
        _uiState.update { it.copy(isAccepting = true, error = null) }

        // Stop ringing and vibration immediately on user action
        signalingManager.stopRingingAndVibration(callId)

        viewModelScope.launch {
            try {
                Log.d("IncomingCallVM", "Answering call $callId from $callerId")

                // On success, isAccepting stays true, so later answerCall calls return at the
                // first guard.
                when (val result = repository.answerCall(callId, callerId)) {
                    is ApiResult.Success -> {
                        if (result.data.success) {
                            Log.d("IncomingCallVM", "Answer success. Room: ${result.data.roomName}, URL: ${result.data.url}")

                            // Trigger navigation to call screen
                            _callLaunchEvents.value = CallLaunchEvent(
                                roomName = result.data.roomName,
                                callId = callId,
                                callType = callType,
                                token = result.data.token,
                                url = result.data.url
                            )
                        } else {
                            // The request went through but success is false; clearing isAccepting
                            // lets the user try again.
                            Log.e("IncomingCallVM", "Answer API returned success=false")
                            _uiState.update {
                                it.copy(isAccepting = false, error = "Call is no longer available")
                            }
                        }
                    }
                    is ApiResult.Error -> {
                        Log.e("IncomingCallVM", "Failed to answer call: ${result.message} (Code: ${result.code})")
                        // The message comes from the mapped apiError if present, otherwise
                        // result.message, otherwise the fixed fallback text.
                        val errorMsg = result.apiError?.let { ErrorMapper.getFormattedMessage(context, it) } ?:
                                       result.message ?: "Failed to answer the call"
                        _uiState.update {
                            it.copy(
                                isAccepting = false,
                                error = errorMsg
                            )
                        }

                        // If it's not a conflict (409), end the call
                        if (result.code != 409) {
                            // Any error code other than 409, the HTTP Conflict status, including a
                            // null code, also ends the call through the repository. A 409 leaves
                            // the call alone.
                            repository.endCall(callId)
                        }
                    }
                }
            } finally {
                // Release the answering claim once the accept attempt finishes
                signalingManager.releaseAnswering(callId)
            }
        }
    }

    /**
     * Decline the incoming call
     */
    fun declineCall() {
        // Decline changes no UI state; the screen is closed elsewhere. The CallEvent is rebuilt
        // from the saved-state fields, so empty defaults pass through unchanged.
        com.solrodor.app.utils.CallSoundManager.playCallEndSound(context)
        signalingManager.declineCall(
            CallEvent(
                callId = callId,
                chatId = chatId,
                callerId = callerId,
                callType = callType,
                roomName = roomName
            )
        )
    }

    /**
     * Clears only the error, leaving isAccepting and isDismissed as they are.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }
}
