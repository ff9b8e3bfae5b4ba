/*
 * Drives one voice or video call screen: it reads the call's details from SavedStateHandle, joins
 * a LiveKit room with the token and URL stored there, and publishes the call's progress as a
 * single CallUiState flow. Incoming calls connect as soon as startCallProcess runs. Outgoing calls
 * first show RINGING or CONNECTING based on the callee's presence, then wait for an answer from
 * either a chat event bus push or a status poll, whichever arrives first. Room events, bus events
 * and the poll can all end the call, so connectToRoom skips repeated calls and endCall plays its
 * end sound only once. onCleared releases the room and the chat connection opened in init.
 */
package com.solrodor.app.ui.chat

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.push.ChatEvent
import com.solrodor.app.push.ChatEventBus
import com.solrodor.app.utils.CallSoundManager
import dagger.hilt.android.lifecycle.HiltViewModel
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.events.collect
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.Room
import io.livekit.android.room.track.LocalVideoTrack
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.VideoTrack
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import livekit.org.webrtc.CameraVideoCapturer

/**
 * ViewModel for the active call screen, handling LiveKit connection,
 * media controls, and call state management.
 */
@HiltViewModel
class CallViewModel @Inject constructor(
    application: Application,
    private val repository: ChatRepository,
    private val eventBus: ChatEventBus,
    /** Read by CallActivity, which sets the call's extras before startCallProcess. */
    val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    companion object {
        /**
         * Delay before an outgoing call starts asking the server whether it's
         * been answered. This is the safety net for when the `call.answered`
         * push is delayed or lost.
         */
        private const val ANSWER_POLL_INITIAL_DELAY_MS = 4_000L
        /**
         * Gap between status checks after the first one, so polls land at roughly 4 s, 6 s, 8 s
         * and so on after the call starts, plus request time.
         */
        private const val ANSWER_POLL_INTERVAL_MS = 2_000L
        /**
         * Only failures in a row count; any successful check resets the counter, so with these
         * values the call is dropped after about four failed checks, roughly 10 s in if every
         * request fails.
         */
        private const val ANSWER_POLL_MAX_CONSECUTIVE_FAILURES = 4
    }

    /**
     * The jobs are kept so that each can be cancelled, and replaced by a later start, without
     * leaving a duplicate loop running.
     */
    private var timerJob: Job? = null
    private var connectionJob: Job? = null
    private var answerPollJob: Job? = null

    /**
     * Each extra is read from the handle on every access, so values set by CallActivity after
     * construction are seen; a missing extra becomes an empty string.
     */
    private val callId: String get() = savedStateHandle.get<String>("callId") ?: ""
    private val chatId: String get() = savedStateHandle.get<String>("chatId") ?: ""
    private val roomName: String get() = savedStateHandle.get<String>("roomName") ?: ""
    /**
     * A missing callType is treated as "voice", so only an explicit video value turns the camera
     * on in connectToRoom.
     */
    private val callType: CallType get() = CallType.fromApiValue(savedStateHandle.get<String>("callType") ?: "voice")
    private val otherUid: String get() = savedStateHandle.get<String>("otherUid") ?: ""
    
    /**
     * The extra may arrive as a Boolean or as text; "true" in any letter case counts as incoming,
     * and any other value or type counts as outgoing.
     */
    private val isIncoming: Boolean get() {
        return when (val value = savedStateHandle.get<Any>("isIncoming")) {
            is Boolean -> value
            is String -> value.toBoolean()
            else -> false
        }
    }

    // LiveKit Room instance, created via the LiveKit factory.
    private val room: Room = LiveKit.create(application)

    /**
     * The first state is derived from the raw extra, so incoming calls start as ANSWERED and
     * outgoing ones as CONNECTING before startCallProcess runs.
     */
    private val _uiState = MutableStateFlow(CallUiState(
        status = savedStateHandle.get<Any>("isIncoming").let {
            if (it == true || it == "true") CallStatus.ANSWERED else CallStatus.CONNECTING
        }
    ))
    val uiState: StateFlow<CallUiState> = _uiState.asStateFlow()

    init {
        Log.d("CallViewModel", "Initializing CallViewModel. callId=$callId")
        
        // Ensure we are in the chat room context so events are received
        if (chatId.isNotEmpty()) {
            // Joining the chat room lets call pushes for this chat reach the event bus; onCleared
            // undoes this under the same non-empty check.
            repository.connectToChat(chatId)
        }

        // Listen to chat events to handle call state changes
        viewModelScope.launch {
            // Events for other calls are ignored by comparing callId.
            eventBus.events.collect { event ->
                when (event) {
                    is ChatEvent.CallAnswered -> {
                        if (event.callId == callId) {
                            // Only the caller reacts to an answer, because the callee is already
                            // connecting from startCallProcess. The poll is cancelled first so it
                            // cannot start a second connect or end the call.
                            if (!isIncoming) {
                                Log.d("CallViewModel", "Call answered event received (FCM). Initiating connection.")
                                answerPollJob?.cancel()
                                CallSoundManager.stopOutgoingRinging()
                                _uiState.update { it.copy(status = CallStatus.ANSWERED) }
                                connectToRoom()
                            }
                        }
                    }
                    is ChatEvent.CallCancelled -> {
                        if (event.callId == callId) {
                            endCall()
                        }
                    }
                    is ChatEvent.CallEnded -> {
                        if (event.callId == callId) {
                            endCall()
                        }
                    }
                    is ChatEvent.LowCreditWarning -> {
                        if (event.callId == callId) {
                            // The warning only stores the seconds left in the state; the call
                            // keeps running.
                            _uiState.update { it.copy(lowCreditSecondsLeft = event.secondsLeft) }
                        }
                    }
                    else -> {}
                }
            }
        }

        // Listeners are attached in init, before any connect, so track and disconnect events from
        // the first connection are not missed.
        setupRoomListeners()
    }

    /**
     * Initialize a video renderer for this room.
     */
    fun initRenderer(renderer: SurfaceViewRenderer) {
        room.initVideoRenderer(renderer)
    }

    /**
     * This must run after the extras are in place. Incoming calls connect at once; outgoing calls
     * start the presence check and the answer poll together.
     */
    fun startCallProcess() {
        Log.d("CallViewModel", "startCallProcess. isIncoming: $isIncoming, callId: $callId")
        if (isIncoming) {
            _uiState.update { it.copy(status = CallStatus.ANSWERED) }
            connectToRoom()
        } else {
            _uiState.update { it.copy(status = CallStatus.CONNECTING) }
            startOutboundFlow()
        }
    }

    /**
     * Determination logic for outbound calls.
     * If the receiver is online and was active within the last hour -> RINGING, else -> CONNECTING.
     */
    private fun startOutboundFlow() {
        viewModelScope.launch {
            // The status is re-checked after this suspending call: if a push or the poll has
            // already answered or ended the call meanwhile, the presence result must not reset the
            // status.
            val result = repository.getPresenceStatus(otherUid)
            val shownStatus = _uiState.value.status
            if (shownStatus != CallStatus.CONNECTING && shownStatus != CallStatus.RINGING) return@launch
            when (result) {
                is ApiResult.Success -> {
                    val status = result.data
                    // lastActionAt is preferred over lastActive; with neither, 0 makes the callee
                    // count as offline. For example, online with a last action 30 minutes ago
                    // gives 1,800,000 ms, which is within 3,600,000 ms, so the status becomes
                    // RINGING.
                    val lastActive = status.lastActionAt ?: status.lastActive ?: 0L
                    val isLikelyOnline = (status.online || status.isOnline) &&
                        lastActive > 0L && (System.currentTimeMillis() - lastActive) <= (60 * 60 * 1000) // 1 hour
                    
                    // Both branches play the same ringback; only the status shown differs.
                    if (isLikelyOnline) {
                        _uiState.update { it.copy(status = CallStatus.RINGING) }
                        CallSoundManager.startOutgoingRinging(getApplication())
                    } else {
                        _uiState.update { it.copy(status = CallStatus.CONNECTING) }
                        CallSoundManager.startOutgoingRinging(getApplication())
                    }
                }
                else -> {
                    _uiState.update { it.copy(status = CallStatus.CONNECTING) }
                    CallSoundManager.startOutgoingRinging(getApplication())
                }
            }
        }

        // Polling starts right away, alongside the presence coroutine, not after it completes.
        startAnswerPolling()
    }

    /**
     * Safety net for outgoing calls: poll the call status endpoint
     * [ANSWER_POLL_INITIAL_DELAY_MS] after the call started, in case the
     * `call.answered` push is delayed or dropped. Polling stops once the call
     * leaves CONNECTING/RINGING, or after too many consecutive failures.
     */
    private fun startAnswerPolling() {
        answerPollJob?.cancel()
        answerPollJob = viewModelScope.launch {
            delay(ANSWER_POLL_INITIAL_DELAY_MS)
            var consecutiveFailures = 0
            while (isActive) {
                // The status is checked before each request, so an answer or end delivered by push
                // stops the loop on its next pass.
                val currentStatus = _uiState.value.status
                if (currentStatus != CallStatus.CONNECTING && currentStatus != CallStatus.RINGING) {
                    // Call already moved on (answered via push, or torn down) — no longer polling.
                    return@launch
                }

                when (val result = repository.getCallStatus(callId)) {
                    is ApiResult.Success -> {
                        consecutiveFailures = 0
                        // Any status other than those listed, such as one still pending, leaves
                        // the loop running for another interval.
                        when (result.data.status) {
                            "answered" -> {
                                Log.d("CallViewModel", "startAnswerPolling: detected answered via poll (FCM likely delayed/dropped)")
                                CallSoundManager.stopOutgoingRinging()
                                _uiState.update { it.copy(status = CallStatus.ANSWERED) }
                                connectToRoom()
                                return@launch
                            }
                            "missed", "cancelled", "ended" -> {
                                Log.d("CallViewModel", "startAnswerPolling: call ended before being answered")
                                endCall()
                                return@launch
                            }
                        }
                    }
                    is ApiResult.Error -> {
                        // Only ApiResult.Error counts as a failure; other result kinds neither
                        // count nor reset the streak.
                        consecutiveFailures++
                        Log.w("CallViewModel", "startAnswerPolling: status check failed (${result.code}), attempt $consecutiveFailures")
                        if (consecutiveFailures >= ANSWER_POLL_MAX_CONSECUTIVE_FAILURES) {
                            Log.e("CallViewModel", "startAnswerPolling: giving up after $consecutiveFailures consecutive failures")
                            CallSoundManager.stopOutgoingRinging()
                            _uiState.update {
                                it.copy(errorMessage = "Can't reach the server. Please check your connection.")
                            }
                            endCall()
                            return@launch
                        }
                    }
                    else -> {}
                }

                delay(ANSWER_POLL_INTERVAL_MS)
            }
        }
    }

    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // The count starts at zero when the room connects, so durationSeconds shows time since
            // connection: after 65 ticks it is 65. endCall cancels the loop.
            var seconds = 0
            while (true) {
                delay(1_000)
                seconds++
                _uiState.update { it.copy(durationSeconds = seconds) }
            }
        }
    }

    private fun setupRoomListeners() {
        viewModelScope.launch {
            room.events.collect { event ->
                when (event) {
                    is RoomEvent.TrackSubscribed -> {
                        val track = event.track
                        if (track is VideoTrack) {
                            // Only video tracks are stored; audio tracks need no UI state. A
                            // second subscribed video track replaces the first.
                            _uiState.update { it.copy(remoteVideoTrack = track) }
                        }
                    }
                    is RoomEvent.TrackUnsubscribed -> {
                        val track = event.track
                        if (track is VideoTrack) {
                            _uiState.update { it.copy(remoteVideoTrack = null) }
                        }
                    }
                    is RoomEvent.Disconnected -> {
                        // room.disconnect inside endCall can raise this event, so endCall may be
                        // reached again here; its alreadyEnded check keeps the end sound from
                        // playing twice.
                        endCall()
                    }
                    is RoomEvent.ParticipantDisconnected -> {
                        // The other participant left — end call for us too
                        endCall()
                    }
                    is RoomEvent.Reconnecting -> {
                        _uiState.update { it.copy(isReconnecting = true) }
                    }
                    is RoomEvent.Reconnected -> {
                        _uiState.update { it.copy(isReconnecting = false) }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun connectToRoom() {
        // Both the push handler and the poll can call this, so a connected state, a connect in
        // progress or a live job all make later calls return without doing anything.
        if (_uiState.value.isConnected || _uiState.value.isConnectingRoom || (connectionJob?.isActive == true)) {
            Log.d("CallViewModel", "connectToRoom: Already connected, connecting, or job active. Skipping.")
            return
        }
        
        connectionJob = viewModelScope.launch {
            _uiState.update { it.copy(isConnectingRoom = true, errorMessage = null) }
            
            val token = savedStateHandle.get<String>("token")
            val url = savedStateHandle.get<String>("url")
            
            Log.d("CallViewModel", "connectToRoom START. URL=$url, tokenPrefix=${token?.take(10)}, callId=$callId, isIncoming=$isIncoming")

            // With no token or URL, the error is shown and nothing is sent to the server or the
            // room.
            if (token.isNullOrBlank() || url.isNullOrBlank()) {
                Log.e("CallViewModel", "Missing or blank token/URL. Token present: ${!token.isNullOrBlank()}, URL: $url")
                _uiState.update { 
                    it.copy(
                        isConnectingRoom = false,
                        errorMessage = "Call configuration is missing. Please try again."
                    )
                }
                return@launch
            }

            try {
                Log.d("CallViewModel", "Calling room.connect...")
                // The connect attempt is limited to 20 s. A timeout throws
                // TimeoutCancellationException, which the catch below turns into its own message.
                withTimeout(20000) {
                    room.connect(url, token)
                }
                Log.i("CallViewModel", "LiveKit connected successfully!")
                _uiState.update { 
                    it.copy(
                        isConnectingRoom = false,
                        isConnected = true
                    )
                }
                
                // Set initial local states
                room.localParticipant.setMicrophoneEnabled(true)
                // The camera is enabled before its publication is read, so the local track stored
                // for the preview is the newly published one.
                if (callType == CallType.VIDEO) {
                    room.localParticipant.setCameraEnabled(true)
                    // Find the local video track
                    val localVideoTrack = room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track as? VideoTrack
                    _uiState.update { it.copy(localVideoTrack = localVideoTrack) }
                }

                startTimer()
            } catch (e: Exception) {
                // On failure the server is told the call is over, and the user hears the end tone
                // after the ringback stops.
                Log.e("CallViewModel", "LiveKit connection failed: ${e.message}", e)
                CallSoundManager.stopOutgoingRinging()
                CallSoundManager.playCallEndSound(getApplication())
                _uiState.update { 
                    it.copy(
                        isConnectingRoom = false, 
                        errorMessage = if (e is TimeoutCancellationException) 
                            "Connection timed out. Please check your network." 
                        else 
                            "Connection failed: ${e.message}. Please try again."
                    ) 
                }
                repository.endCall(callId)
            }
        }
    }

    fun toggleMute() {
        viewModelScope.launch {
            // isMuted is set to the state before the toggle: a microphone that was on is now off,
            // so isMuted becomes true.
            val currentState = room.localParticipant.isMicrophoneEnabled()
            room.localParticipant.setMicrophoneEnabled(!currentState)
            _uiState.update { it.copy(isMuted = currentState) }
        }
    }

    fun toggleCamera() {
        viewModelScope.launch {
            // The local track is only looked up when the camera was just turned on; turning it off
            // clears the preview track.
            val currentState = room.localParticipant.isCameraEnabled()
            room.localParticipant.setCameraEnabled(!currentState)
            _uiState.update { it.copy(
                isCameraOff = currentState,
                localVideoTrack = if (!currentState) room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track as? VideoTrack else null
            ) }
        }
    }

    fun flipCamera() {
        viewModelScope.launch {
            // In a call without a camera track, or with a capturer that cannot switch, this does
            // nothing.
            val track = room.localParticipant.getTrackPublication(Track.Source.CAMERA)?.track as? LocalVideoTrack
            (track?.capturer as? CameraVideoCapturer)?.switchCamera(null)
        }
    }

    fun endCall() {
        // The poll is cancelled before launching, so it cannot start a connect while this teardown
        // is suspended.
        answerPollJob?.cancel()
        viewModelScope.launch {
            // endCall can arrive from pushes, room events and the poll; the end sound plays only
            // while the state is not yet ENDED. The remaining steps still run on every call.
            val alreadyEnded = uiState.value.isEnded || uiState.value.status == CallStatus.ENDED
            
            CallSoundManager.stopOutgoingRinging()
            if (!alreadyEnded) {
                CallSoundManager.playCallEndSound(getApplication())
            }
            
            timerJob?.cancel()
            room.disconnect()
            repository.endCall(callId)
            // The state is marked ENDED only after the disconnect and the server call have
            // finished.
            _uiState.update { it.copy(status = CallStatus.ENDED, isEnded = true) }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the poll or the ringback could outlive the screen; the room is
        // disconnected before release, and the chat connection is closed only if init opened one.
        answerPollJob?.cancel()
        CallSoundManager.stopOutgoingRinging()
        room.disconnect()
        room.release()
        // Disconnect from chat-specific WS room only if we actually connected it
        if (chatId.isNotEmpty()) {
            repository.disconnectFromChat()
        }
    }
}
