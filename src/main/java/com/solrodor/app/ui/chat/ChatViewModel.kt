/*
 * Runs one chat screen. On construction it reads chatId and otherUid from saved state, connects
 * the repository to the chat socket and merges several inputs into one ChatUiState: the
 * repository's message flow, WebSocket frames, push events from the event bus and the repository's
 * closed flag. User actions go through the repository: text, typing, voice notes, photos and
 * calls. When a send or upload is rejected with 403 or NOT_FRIENDS, the chat is marked closed
 * instead of showing an error, and the closed-state collector then disconnects and drops any
 * recording. Voice and video call eligibility is fetched at start and again when call events
 * arrive. onCleared stops typing and releases the socket, the timers, the recorder and the player.
 */
package com.solrodor.app.ui.chat

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrodor.app.R
import com.solrodor.app.data.model.CallEligibilityResponse
import com.solrodor.app.data.model.CallLaunchEvent
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.data.network.ErrorMapper
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.repository.AuthRepository
import com.solrodor.app.data.repository.ChatRepository
import com.solrodor.app.data.repository.ProfileRepository
import com.solrodor.app.push.ChatEvent
import com.solrodor.app.push.ChatEventBus
import com.solrodor.app.utils.AppLifecycleObserver
import com.solrodor.app.utils.MomentImageProcessor
import com.solrodor.app.utils.VoicePlayer
import com.solrodor.app.utils.VoiceRecorder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Hilt supplies the repositories, the application context and the HTTP client. The
 * SavedStateHandle must carry both navigation arguments read below.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val repository: ChatRepository,
    private val authRepository: AuthRepository,
    private val profileRepository: ProfileRepository,
    private val lifecycleObserver: AppLifecycleObserver,
    private val eventBus: ChatEventBus,
    @ApplicationContext private val context: Context,
    okHttpClient: OkHttpClient,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when "chatId" is absent, so the ViewModel fails
     * during construction, before any collector or socket connection starts.
     */
    val chatId: String = checkNotNull(savedStateHandle.get<String>("chatId"))
    /**
     * Same requirement as chatId. The profile, presence and call requests all use this id.
     */
    val otherUid: String = checkNotNull(savedStateHandle.get<String>("otherUid"))

    /**
     * The recorder and the player belong to this ViewModel. Both are cancelled or stopped in
     * onCleared.
     */
    private val voiceRecorder = VoiceRecorder(context)
    private val voicePlayer = VoicePlayer(context, okHttpClient)

    internal val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    private val _otherUserProfile = MutableStateFlow<PublicProfileResponse?>(null)
    val otherUserProfile: StateFlow<PublicProfileResponse?> = _otherUserProfile.asStateFlow()

    private val _myAvatarUrl = MutableStateFlow<String?>(null)
    val myAvatarUrl: StateFlow<String?> = _myAvatarUrl.asStateFlow()

    /**
     * Set once in init from authRepository.getUid() and may stay null. With null, loadMyAvatar
     * returns without a request.
     */
    internal val _currentUid = MutableStateFlow<String?>(null)
    val currentUid: StateFlow<String?> = _currentUid.asStateFlow()

    /**
     * Holds the latest launch event until consumeCallLaunchEvent sets it back to null, so a
     * collector that subscribes later still sees a pending launch. As with any StateFlow,
     * assigning a value equal to the current one emits nothing.
     */
    private val _callLaunchEvents = MutableStateFlow<CallLaunchEvent?>(null)
    val callLaunchEvents: StateFlow<CallLaunchEvent?> = _callLaunchEvents.asStateFlow()

    /**
     * Has no replay and no buffer. Each emission reaches only collectors that are subscribed at
     * that moment, and an emission with no subscribers is dropped.
     */
    private val _navigateToCards = MutableSharedFlow<Unit>()
    val navigateToCards: SharedFlow<Unit> = _navigateToCards.asSharedFlow()

    private val _voiceEligibility = MutableStateFlow<CallEligibilityResponse?>(null)
    val voiceEligibility: StateFlow<CallEligibilityResponse?> = _voiceEligibility.asStateFlow()

    private val _videoEligibility = MutableStateFlow<CallEligibilityResponse?>(null)
    val videoEligibility: StateFlow<CallEligibilityResponse?> = _videoEligibility.asStateFlow()

    /**
     * Closed state of this chat as reported by the repository.
     * The chat is marked closed when sending is rejected with 403 or NOT_FRIENDS.
     */
    val isChatClosed: StateFlow<Boolean> = repository.isClosed(chatId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * The ticker that drives recordingDurationMs. It is cancelled by stopRecording,
     * cancelRecording, the closed-state collector and onCleared.
     */
    private var recordingTimerJob: Job? = null

    /**
     * Restarted on every non-blank text change. When it finishes, it sends typing=false.
     */
    private var typingDebounceJob: Job? = null
    /**
     * True between sending typing=true and sending typing=false, so each typing burst produces
     * only one start frame and one stop frame.
     */
    private var isTypingSent = false
    /**
     * Shared by the WebSocket and push handlers. Whichever source reports typing last restarts the
     * same 5-second clear timer.
     */
    internal var otherUserTypingTimeoutJob: Job? = null

    /**
     * The uid is assigned first because loadMyAvatar reads it. The socket is connected before the
     * WebSocket collector is launched.
     */
    init {
        // Current user UID so the UI can align chat bubbles
        _currentUid.value = authRepository.getUid()

        // Observe closed state reactively — auto-closes UI even if already on screen
        viewModelScope.launch {
            // The flow starts Eagerly with false, so that first emission does nothing. Only a
            // later true triggers the teardown.
            isChatClosed.collect { closed ->
                if (closed) {
                    // Once closed, real-time frames for this chat stop. The REST calls made by the
                    // other methods are unaffected.
                    repository.disconnectFromChat()
                    // Stop active recording if chat gets closed
                    if (_uiState.value.isRecording) {
                        // Cancels the recorder instead of stopping it, because stopRecording would
                        // go on to upload and send the clip into a closed chat.
                        recordingTimerJob?.cancel()
                        voiceRecorder.cancel()
                        _uiState.update { it.copy(isRecording = false, recordingDurationMs = 0) }
                    }
                }
            }
        }
        // Observe the chat's messages
        viewModelScope.launch {
            // Each emission replaces the list. Entries whose id starts with "temp_" are kept from
            // the current state and merged with the real ones, and the result is sorted newest
            // first. Example: real timestamps [5, 3] plus a temp entry at 4 give [5, 4, 3].
            repository.getMessagesFlow(chatId).collect { realMessages ->
                val optimisticMessages = _uiState.value.messages.filter { it.id.startsWith("temp_") }
                _uiState.update { state ->
                    val finalMessages = (realMessages + optimisticMessages).sortedByDescending { it.timestamp }
                    state.copy(
                        messages = finalMessages
                    )
                }
            }
        }

        // Load profile of the other user and my own avatar
        loadOtherUserProfile()
        // The avatar request runs in its own coroutine and has no ordering dependency on the
        // profile load.
        loadMyAvatar()

        // Mark messages as seen on open
        markSeen()

        // Fetch latest chat metadata
        viewModelScope.launch {
            // Launched separately because refreshChatMetadata suspends, and init must not wait on
            // it.
            repository.refreshChatMetadata(chatId)
        }

        // Connect to Chat WebSocket for real-time delivery
        repository.connectToChat(chatId)
        // Frames are filtered by this chatId inside the collector where the frame carries one.
        observeWebSocketEvents()
        observePushEvents()
        // Fills the eligibility flows without blocking init. Until a request succeeds, both stay
        // null.
        refreshCallEligibility()
    }

    /**
     * Voice is fetched before video, in one coroutine. A failed request leaves the previous value
     * in place instead of clearing it.
     */
    private fun refreshCallEligibility() {
        viewModelScope.launch {
            when (val res = repository.getCallEligibility(CallType.VOICE)) {
                is ApiResult.Success -> _voiceEligibility.value = res.data
                else -> {}
            }
            when (val res = repository.getCallEligibility(CallType.VIDEO)) {
                is ApiResult.Success -> _videoEligibility.value = res.data
                else -> {}
            }
        }
    }

    private fun loadMyAvatar() {
        viewModelScope.launch {
            try {
                // Without a uid, no request is made. Any exception from the profile fetch is
                // swallowed, leaving the avatar null.
                val uid = _currentUid.value ?: return@launch
                val myProfile = profileRepository.getProfileView(uid)
                _myAvatarUrl.value = myProfile.avatarUrl
            } catch (e: Exception) {
                // Ignore, use null fallback
            }
        }
    }

    private fun loadOtherUserProfile() {
        viewModelScope.launch {
            try {
                // On failure, the profile keeps its previous value, which startCall later treats
                // as a reason to fetch again.
                val profile = profileRepository.getProfileView(otherUid)
                _otherUserProfile.value = profile
            } catch (e: Exception) {
                // Ignore, keep the current profile
            }

            // Kept in its own try, so a failed profile fetch does not skip the presence sync. The
            // sync only starts after the profile attempt ends.
            try {
                // Sync the other user's presence on chat open
                repository.syncPresenceOnChatOpen(otherUid)
            } catch (e: Exception) {
                // Ignore
            }
        }
    }

    private fun observeWebSocketEvents() {
        viewModelScope.launch {
            // One collector handles every frame type. Any type not listed is ignored.
            repository.wsEvents.collect { frame ->
                when (frame) {
                    is WsFrame.TypingIndicator -> {
                        // Typing frames for other chats are ignored.
                        if (frame.chatId == chatId) {
                            _uiState.update { it.copy(isOtherUserTyping = frame.isTyping) }
                            // Every typing frame cancels the old timer. A false frame clears the
                            // indicator at once, and a true frame starts a fresh 5-second timer.
                            // Example: true at 0s and again at 3s clears the indicator at 8s.
                            otherUserTypingTimeoutJob?.cancel()
                            if (frame.isTyping) {
                                otherUserTypingTimeoutJob = viewModelScope.launch {
                                    delay(5000L)
                                    _uiState.update { it.copy(isOtherUserTyping = false) }
                                }
                            }
                        }
                    }
                    is WsFrame.MessageStatusUpdate -> {
                        // Mark the stored message as heard so the bubble updates
                        // through the messages Flow observer.
                        repository.markVoiceHeard(frame.messageId)
                    }
                    is WsFrame.MessageReadUpdate -> {
                        // Refresh seen state and chat metadata
                        if (!lifecycleObserver.isForeground.value) {
                            // Marks the chat seen and reloads metadata, but only when
                            // lifecycleObserver reports the app as not in the foreground.
                            markSeen()
                            viewModelScope.launch {
                                // Launched separately, so the collector moves on to the next frame
                                // without waiting for the refresh.
                                repository.refreshChatMetadata(chatId)
                            }
                        }
                    }
                    is WsFrame.CallEvent -> {
                        // RINGING, ACTIVE and ENDED re-fetch both eligibility values. Any other
                        // call state leaves them unchanged.
                        when (frame.state) {
                            com.solrodor.app.data.model.CallStateEvent.RINGING,
                            com.solrodor.app.data.model.CallStateEvent.ACTIVE,
                            com.solrodor.app.data.model.CallStateEvent.ENDED -> {
                                refreshCallEligibility()
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Blank text returns before stopTyping, so a pending typing indicator is not cleared by this
     * call.
     */
    fun sendMessage(text: String) {
        if (text.isBlank()) return
        
        // No optimistic insertion: rely only on server API/WebSocket confirmation.
        stopTyping() // stop typing when message sent

        viewModelScope.launch {
            // Success does nothing here. The sent message reaches the screen through the messages
            // flow collector in init.
            when (val result = repository.sendMessage(chatId, text)) {
                is ApiResult.Success -> {}
                is ApiResult.Error -> {
                    // An HTTP 403 or the API code NOT_FRIENDS closes the chat instead of showing
                    // an error. Any other error puts its message into the state.
                    if (result.code == 403 || result.apiError?.code == "NOT_FRIENDS") {
                        // Mark chat closed — isChatClosed StateFlow
                        // will auto-close the UI.
                        repository.markChatClosed(chatId)
                    } else {
                        _uiState.update { it.copy(error = result.message) }
                    }
                }
            }
        }
    }

    /**
     * Fire-and-forget. Older pages reach the UI through the same messages flow.
     */
    fun loadMoreMessages() {
        viewModelScope.launch {
            repository.loadMoreMessages(chatId)
        }
    }

    /**
     * Called from init and from the read-update handlers. Each call starts its own coroutine.
     */
    fun markSeen() {
        viewModelScope.launch {
            repository.markSeen(chatId)
        }
    }

    /**
     * Example: the first keystroke sends typing=true. Every further change restarts the
     * TYPING_DEBOUNCE_MS timer, and once that long passes with no change, typing=false is sent.
     * Clearing the field sends false immediately through stopTyping.
     */
    fun onTypingTextChanged(text: String) {
        if (text.isNotBlank()) {
            if (!isTypingSent) {
                isTypingSent = true
                repository.sendWsTyping(true)
            }
            typingDebounceJob?.cancel()
            typingDebounceJob = viewModelScope.launch {
                delay(TYPING_DEBOUNCE_MS)
                if (isTypingSent) {
                    isTypingSent = false
                    repository.sendWsTyping(false)
                }
            }
        } else {
            stopTyping()
        }
    }

    /**
     * Can be called any number of times. It sends false only if a true is outstanding, and it
     * always cancels the pending debounce.
     */
    fun stopTyping() {
        typingDebounceJob?.cancel()
        if (isTypingSent) {
            isTypingSent = false
            repository.sendWsTyping(false)
        }
    }

    /**
     * isLoading is set first, and every path below clears it. The friend check uses the cached
     * profile and fetches one only if none is held.
     */
    fun startCall(callType: CallType) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            // Guard: only allow call if friends
            // Ensure we have the profile data (friendship status) available
            var profile = _otherUserProfile.value
            if (profile == null) {
                try {
                    val fetched = profileRepository.getProfileView(otherUid)
                    profile = fetched
                    _otherUserProfile.value = fetched
                } catch (e: Exception) {
                    // Network error
                }
            }

            // A null profile, whether the fetch failed or never happened, counts as not friends.
            // So does an isFriend of null or false, and the call is refused.
            if (profile?.isFriend != true) {
                _uiState.update { it.copy(isLoading = false, error = "You must be friends to call") }
                return@launch
            }

            // Request the call room and join token
            when (val result = repository.startCall(chatId, otherUid, callType)) {
                is ApiResult.Success -> {
                    _uiState.update { it.copy(isLoading = false) }
                    // The launch data is stored here until the UI calls consumeCallLaunchEvent.
                    _callLaunchEvents.value = CallLaunchEvent(
                        roomName = result.data.roomName,
                        callId = result.data.callId,
                        callType = callType,
                        token = result.data.token,
                        url = result.data.url
                    )
                }
                is ApiResult.Error -> {
                    Log.e("ChatViewModel", "Failed to start call: ${result.message}", Exception(result.message))
                    // When the server sent a structured error, ErrorMapper formats it with the
                    // call type name, its first letter capitalised with Locale.US. A value such as
                    // "video" becomes "Video".
                    val apiErrorMsg = result.apiError?.let { apiError ->
                        val typeStr = callType.toApiValue().replaceFirstChar {
                            if (it.isLowerCase()) it.titlecase(Locale.US) else it.toString()
                        }
                        ErrorMapper.getFormattedMessage(
                            context,
                            apiError,
                            typeStr
                        )
                    }
                    // Used when the error has no apiError, or when formatting produced nothing.
                    val finalErrorMsg = apiErrorMsg ?: "Server failed to initiate the call. Please try again later."
                    _uiState.update { it.copy(isLoading = false, error = finalErrorMsg) }
                    // HTTP 402 sets the error and also emits navigateToCards. The emission is lost
                    // if no collector is subscribed.
                    if (result.code == 402) {
                        _navigateToCards.emit(Unit)
                    }
                }
            }
        }
    }


    /**
     * Resets only the error. The loading and recording fields are left as they are.
     */
    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    // ── Voice note recording + playback ──────────────────────────────────────

    /**
     * Begin recording a voice note. Updates `isRecording` to true and tracks
     * elapsed time on the UI so the recording bubble can show a counter.
     */
    fun startRecording() {
        // The duration is reset before the recorder starts, so the counter never shows a value
        // from a previous clip.
        _uiState.update { it.copy(isRecording = true, recordingDurationMs = 0L) }
        // When the recorder reaches its maximum length, it calls stopRecording, which uploads and
        // sends the clip as if the user had stopped it.
        voiceRecorder.start(onMaxDurationReached = { stopRecording() })
        // Drive the duration counter from a coroutine that ticks every 100ms while
        // the recorder is active. We cancel it in stopRecording / cancelRecording.
        recordingTimerJob = viewModelScope.launch {
            // The elapsed time is measured from the wall clock, not from the number of ticks, so
            // slow ticks do not add drift. Example: after ten ticks that took 1040ms in total, the
            // counter shows 1040, not 1000.
            val started = System.currentTimeMillis()
            while (isActive) {
                _uiState.update {
                    it.copy(recordingDurationMs = System.currentTimeMillis() - started)
                }
                delay(100)
            }
        }
    }

    /**
     * Stop recording, then upload + send the resulting clip. Failures surface
     * on the UI via the standard `error` state.
     */
    fun stopRecording() {
        // Unlike cancelRecording, this leaves recordingDurationMs at its last value. If stop()
        // returns null, nothing is uploaded.
        recordingTimerJob?.cancel()
        _uiState.update { it.copy(isRecording = false) }
        val result = voiceRecorder.stop() ?: return
        uploadAndSendVoice(result)
    }

    /**
     * Clears both the flag and the duration, and discards the clip through voiceRecorder.cancel
     * without uploading.
     */
    fun cancelRecording() {
        recordingTimerJob?.cancel()
        _uiState.update { it.copy(isRecording = false, recordingDurationMs = 0L) }
        voiceRecorder.cancel()
    }

    /**
     * Upload and send run in order in one coroutine, and isLoading stays true until either
     * finishes or fails.
     */
    private fun uploadAndSendVoice(result: VoiceRecorder.RecordingResult) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // The temporary file is deleted right after this call returns, whether or not the
            // upload succeeded.
            val uploadResult = repository.uploadVoice(result.file, result.mimeType)
            // Always delete the recording file once the upload is done, success
            // or failure.
            try { if (result.file.exists()) result.file.delete() } catch (e: Exception) {}
            when (uploadResult) {
                is ApiResult.Success -> {
                    val sendResult = repository.sendVoiceMessage(
                        chatId = chatId,
                        publicId = uploadResult.data.publicId,
                        durationSec = (result.durationMs / 1000L).toInt().coerceAtLeast(1)
                    )
                    // A 403 or NOT_FRIENDS send error closes the chat and falls through to clear
                    // loading with no error text. Other errors set the message and return.
                    if (sendResult is ApiResult.Error) {
                        if (sendResult.code == 403 || sendResult.apiError?.code == "NOT_FRIENDS") {
                            repository.markChatClosed(chatId)
                        } else {
                            _uiState.update { it.copy(isLoading = false, error = sendResult.message) }
                            return@launch
                        }
                    }
                    _uiState.update { it.copy(isLoading = false) }
                }
                is ApiResult.Error -> {
                    // Maps 429, 413 and 415 to string resources. 403 and NOT_FRIENDS close the
                    // chat and produce null, so no error text is shown.
                    val message = when (uploadResult.code) {
                        429 -> context.getString(R.string.storage_limit_reached)
                        413 -> context.getString(R.string.error_file_too_large)
                        415 -> context.getString(R.string.error_unsupported_format)
                        403 -> {
                            repository.markChatClosed(chatId)
                            null
                        }
                        else -> {
                            if (uploadResult.apiError?.code == "NOT_FRIENDS") {
                                repository.markChatClosed(chatId)
                                null
                            } else {
                                uploadResult.message
                            }
                        }
                    }
                    // Runs for every upload failure. The error is null in the cases that closed
                    // the chat.
                    _uiState.update { it.copy(isLoading = false, error = message) }
                }
            }
        }
    }

    /**
     * Play a voice message. On playback completion, marks the message heard.
     */
    fun playVoice(messageId: String) {
        // The listener receives this ViewModel and the message id, so playback events can be tied
        // back to this message.
        viewModelScope.launch {
            voicePlayer.play(messageId, VoicePlaybackListener(this@ChatViewModel, messageId))
        }
    }

    /**
     * Stops the player and clears playingMessageId in the state.
     */
    fun stopVoice() {
        voicePlayer.stop()
        _uiState.update { it.copy(playingMessageId = null) }
    }

    /**
     * Internal so that code in this module, such as the playback listener, can call it. Each call
     * starts its own coroutine.
     */
    internal fun markVoiceHeard(messageId: String) {
        viewModelScope.launch {
            repository.markVoiceHeard(messageId)
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Ephemeral photos
    // ──────────────────────────────────────────────────────────────────────

    /**
     * Compress [uri], upload to the backend, and send as an ephemeral photo
     * message. The compressed file is deleted after the upload regardless of outcome.
     */
    fun uploadAndSendPhoto(context: Context, uri: Uri) {
        // The context parameter shadows the injected application context. Image processing and the
        // error strings below both use the one passed in.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // A null result means processing failed. The method returns with an error before
            // anything is uploaded.
            val compressed = MomentImageProcessor.processImageForMoment(context, uri)
            if (compressed == null) {
                _uiState.update { it.copy(isLoading = false, error = "Failed to process photo") }
                return@launch
            }
            // The compressed file is deleted after the upload whatever the result. A delete
            // failure is ignored.
            val upload = repository.uploadPhoto(compressed)
            try { if (compressed.exists()) compressed.delete() } catch (e: Exception) {}
            when (upload) {
                is ApiResult.Success -> {
                    // Only the publicId from the upload is sent with the message.
                    val send = repository.sendPhotoMessage(chatId, upload.data.publicId)
                    if (send is ApiResult.Error) {
                        if (send.code == 403 || send.apiError?.code == "NOT_FRIENDS") {
                            repository.markChatClosed(chatId)
                        } else {
                            _uiState.update { it.copy(isLoading = false, error = send.message) }
                            return@launch
                        }
                    }
                    _uiState.update { it.copy(isLoading = false) }
                }
                is ApiResult.Error -> {
                    // Uses the same status mapping as voice uploads, with string lookups through
                    // the context passed in.
                    val message = when (upload.code) {
                        429 -> context.getString(R.string.storage_limit_reached)
                        413 -> context.getString(R.string.error_file_too_large)
                        415 -> context.getString(R.string.error_unsupported_format)
                        403 -> {
                            repository.markChatClosed(chatId)
                            null
                        }
                        else -> {
                            if (upload.apiError?.code == "NOT_FRIENDS") {
                                repository.markChatClosed(chatId)
                                null
                            } else {
                                upload.message
                            }
                        }
                    }
                    _uiState.update { it.copy(isLoading = false, error = message) }
                }
            }
        }
    }

    /**
     * Marks an ephemeral photo as viewed locally. Skips own outgoing photos
     * and photos already viewed.
     */
    fun viewPhoto(message: ChatMessage) {
        // Outgoing photos are never marked viewed by their sender. The check compares against the
        // current uid, which may be null.
        if (message.fromUid == _currentUid.value) return
        if (message.viewedAt != null) return // Already marked
        
        viewModelScope.launch {
            // Records the view only through markPhotoViewedLocal.
            repository.markPhotoViewedLocal(message.id)
        }
    }

    // ──────────────────────────────────────────────────────────────────────
    // Calls
    // ──────────────────────────────────────────────────────────────────────

    fun consumeCallLaunchEvent() {
        // Resets the pending launch, so a collector that subscribes later does not open the same
        // call again.
        _callLaunchEvents.value = null
    }

    /**
     * Fire-and-forget. The result of endCall is not read.
     */
    fun endCall(callId: String) {
        viewModelScope.launch {
            repository.endCall(callId)
        }
    }

    /**
     * Listen for push events that target this chat.
     */
    private fun observePushEvents() {
        // Push events arrive on a shared bus. Each branch checks the chatId, except for the
        // null-chat RINGING case.
        viewModelScope.launch {
            eventBus.events.collect { event ->
                when (event) {
                    is ChatEvent.NewMessage -> {
                        // Only the metadata is refreshed, and it is awaited inside the collector,
                        // which delays the next event. Messages themselves arrive through the
                        // repository flow.
                        if (event.chatId == chatId) repository.refreshChatMetadata(chatId)
                    }
                    is ChatEvent.TypingStatus -> {
                        if (event.chatId == chatId) {
                            _uiState.update { it.copy(isOtherUserTyping = event.isTyping) }
                            otherUserTypingTimeoutJob?.cancel()
                            if (event.isTyping) {
                                // Uses the same timer and the same 5-second rule as the WebSocket
                                // typing frames.
                                otherUserTypingTimeoutJob = viewModelScope.launch {
                                    delay(5000L)
                                    _uiState.update { it.copy(isOtherUserTyping = false) }
                                }
                            }
                        }
                    }
                    is ChatEvent.ChatReadStatus -> {
                        // Like the WebSocket read update, this runs only for this chat and only
                        // when the app is reported as not in the foreground.
                        if (event.chatId == chatId && !lifecycleObserver.isForeground.value) {
                            markSeen()
                            viewModelScope.launch {
                                repository.refreshChatMetadata(chatId)
                            }
                        }
                    }
                    is ChatEvent.CallEvent -> {
                        // A call event with no chatId counts for this screen only when its status
                        // is "RINGING".
                        if (event.chatId == chatId || (event.chatId == null && event.status == "RINGING")) {
                            refreshCallEligibility()
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * stopTyping runs before disconnectFromChat, so any outstanding typing=false is sent before
     * the socket is released.
     */
    override fun onCleared() {
        super.onCleared()
        stopTyping()
        repository.disconnectFromChat()
        // The debounce job is already cancelled inside stopTyping. The jobs cancelled here all run
        // in viewModelScope, which is cancelled when the ViewModel is cleared.
        typingDebounceJob?.cancel()
        otherUserTypingTimeoutJob?.cancel()
        // The recorder is cancelled rather than stopped, so nothing in progress is uploaded once
        // the screen is gone.
        voiceRecorder.cancel()
        voicePlayer.stop()
        recordingTimerJob?.cancel()
    }
}
