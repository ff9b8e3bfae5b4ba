/*
 * Keeps a local chat database in step with a chat REST API and a WebSocket event stream, and
 * exposes stored chats and messages to the UI as flows. REST calls go through safeApiCall, which
 * turns exceptions into ApiResult errors. Successful replies are then written through ChatDao, so
 * the flows emit again. Two collectors started at construction read the socket frames: one signals
 * chat observers and handles payment, wallet and error frames, the other passes every frame to
 * WsFrameCollector. Closed-chat flags, per-session sync flags and the chat-list fetch time are
 * held in memory and reset together when a new session begins, while presence values sit in a
 * separate cache. For paid actions the wallet balance is lowered before the request and restored
 * when the server does not confirm.
 */
package com.solrodor.app.data.repository

import android.util.Log
import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toChatMessage
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.local.entities.toListItem
import com.solrodor.app.data.model.CallActionRequest
import com.solrodor.app.data.model.CallAnswerRequest
import com.solrodor.app.data.model.CallAnswerResponse
import com.solrodor.app.data.model.CallCardListResponse
import com.solrodor.app.data.model.CallCardPurchaseRequest
import com.solrodor.app.data.model.CallCardPurchaseResponse
import com.solrodor.app.data.model.CallEligibilityResponse
import com.solrodor.app.data.model.CallStartRequest
import com.solrodor.app.data.model.CallStartResponse
import com.solrodor.app.data.model.CallStatusResponse
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.model.ChatCreateRequest
import com.solrodor.app.data.model.ChatCreateResponse
import com.solrodor.app.data.model.ChatDeleteRequest
import com.solrodor.app.data.model.ChatListItem
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.data.model.ChatPinRequest
import com.solrodor.app.data.model.ChatPinResponse
import com.solrodor.app.data.model.ChatSearchResponse
import com.solrodor.app.data.model.ChatSeenRequest
import com.solrodor.app.data.model.ChatSendRequest
import com.solrodor.app.data.model.ChatSendResponse
import com.solrodor.app.data.model.ChatTypingRequest
import com.solrodor.app.data.model.ChatUnpinRequest
import com.solrodor.app.data.model.DeviceRegisterRequest
import com.solrodor.app.data.model.PhotoSendRequest
import com.solrodor.app.data.model.PhotoUploadResponse
import com.solrodor.app.data.model.PresenceStatusResponse
import com.solrodor.app.data.model.SuccessResponse
import com.solrodor.app.data.model.VoiceHeardRequest
import com.solrodor.app.data.model.VoiceSendRequest
import com.solrodor.app.data.model.VoiceUploadResponse
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import com.solrodor.app.network.ChatConnectionManager
import com.solrodor.app.network.ChatWebSocketClient
import com.solrodor.app.push.ChatEvent
import com.solrodor.app.push.ChatEventBus
import com.solrodor.app.utils.SessionManager
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import retrofit2.HttpException

/**
 * One instance per injector component, so the in-memory state below is shared by every caller that
 * receives this repository.
 */
@Singleton
class ChatRepository @Inject constructor(
    internal val api: ChatApiService,
    internal val chatDao: ChatDao,
    private val chatWebSocketClient: ChatWebSocketClient,
    private val chatConnectionManager: ChatConnectionManager,
    internal val eventBus: ChatEventBus,
    internal val authTokenStore: AuthTokenStore,
    private val profileRepository: ProfileRepository,
    private val okHttpClient: OkHttpClient,
    private val walletRepository: WalletRepository,
    private val sessionManager: SessionManager
) {
    companion object {
        /**
         * Page size constant; loadMoreMessages uses its own literal 50 with the same value to
         * detect the end of history.
         */
        const val CHAT_MESSAGES_PAGE_LIMIT = 50
    }

    /**
     * Chat currently on screen, set by connectToChat and cleared by disconnectFromChat or
     * clearData; NewMessage and MessageUpdate frames for other chats do not raise an event from
     * the first collector.
     */
    var activeChatId: String? = null

    /**
     * Wall-clock millis of the last chat-list network attempt; 0 makes the next getChatList go to
     * the network whatever its flag.
     */
    private var lastChatListFetchTime = 0L

    /**
     * Chats reported closed by the server or closed after a 403 or NOT_FRIENDS error; each change
     * replaces the whole set, so StateFlow observers receive a new value.
     */
    private val _closedChatIds = MutableStateFlow<Set<String>>(emptySet())
    val closedChatIds: StateFlow<Set<String>> = _closedChatIds.asStateFlow()

    /**
     * Chats fully caught up over HTTP since the session began; syncChatOnOpen reads this together
     * with the socket state to skip a repeat sync.
     */
    private val syncedChatSessions = ConcurrentHashMap<String, Boolean>()

    init {
        // A new session drops the closed flags, the sync flags and the list throttle, so nothing
        // from the previous account carries over.
        sessionManager.registerOnNewSessionListener { clearClosedChats() }

        // The scope is not stored anywhere, so nothing in this class cancels this collector; it
        // runs for as long as the event stream keeps emitting.
        CoroutineScope(Dispatchers.IO).launch {
            chatWebSocketClient.events.collect { frame ->
                when (frame) {
                    is WsFrame.NewMessage ->
                        if (frame.payload.chatId == activeChatId) markMessageUpdateReceived(frame.payload.chatId)
                    is WsFrame.MessageUpdate ->
                        if (frame.payload.chatId == activeChatId) markMessageUpdateReceived(frame.payload.chatId)
                    is WsFrame.RequestStatus -> {
                        // Only the payment-pending status is acted on, and only when the frame
                        // carries a chat id; other statuses do nothing here.
                        if (frame.status == com.solrodor.app.data.model.FirestoreStatus.PAYMENT_PENDING) {
                            frame.chatId?.let { chatId ->
                                markMessageUpdateReceived(chatId)
                                // Observers are signalled even without a signed-in uid, but the
                                // local message can only be flagged when a uid exists.
                                authTokenStore.getUid()?.let { myUid ->
                                    val scope = CoroutineScope(Dispatchers.IO)
                                    scope.launch {
                                        // Runs in its own coroutine, so the collector moves on to
                                        // the next frame without waiting for the database write.
                                        chatDao.markMyLastMessagePaymentPending(chatId, myUid, System.currentTimeMillis())
                                    }
                                }
                            }
                        }
                    }
                    is WsFrame.TokenUpdate -> walletRepository.handleTokenUpdate(frame.payload.chatId, frame.payload)
                    is WsFrame.TokenBalance -> walletRepository.handleTokenBalance(frame.payload)
                    is WsFrame.MessageActionUpdated -> handleMessagePaidAction(frame.payload)
                    is WsFrame.Ping           -> Log.d("ChatRepository", "WS Ping received")
                    is WsFrame.Pong           -> Log.d("ChatRepository", "WS Pong received")
                    is WsFrame.SessionWarmed  -> Log.d("ChatRepository", "Session warmed for chatId=${frame.payload.chatId}")
                    is WsFrame.Error          -> {
                        Log.e("ChatRepository", "WS Error [${frame.code}]: ${frame.message}")
                        // Only the "unauthorized" code reaches the session manager; every other
                        // error code is just logged.
                        if (frame.code == "unauthorized") sessionManager.handleWsUnauthorized()
                    }
                    is WsFrame.Unknown        -> Log.w("ChatRepository", "WS Unknown frame type received: '${frame.type}' — add a WsFrame subclass if this type is needed")
                    else -> { /* not handled in this layer */ }
                }
            }
        }
        // Stores incoming messages and expiries; see WsFrameCollector.
        CoroutineScope(Dispatchers.IO).launch {
            chatWebSocketClient.events.collect(WsFrameCollector(this@ChatRepository))
        }
    }

    /**
     * Tells the chat's observers that one of its messages changed, so they read it again.
     */
    private fun markMessageUpdateReceived(chatId: String) {
        eventBus.tryEmit(ChatEvent.NewMessage(chatId))
    }

    /**
     * Stores the message whose paid action the server settled, then tells its chat's observers.
     */
    private suspend fun handleMessagePaidAction(message: ChatMessage) {
        // Without a signed-in uid the message is not stored and no event is sent.
        val uid = authTokenStore.getUid() ?: return
        chatDao.insertMessages(listOf(message.toEntity(uid)))
        markMessageUpdateReceived(message.chatId)
    }

    /**
     * Property initializers run in declaration order after the init block above, so init must not
     * touch wsEvents or repoScope. Every collector shares the client's single event stream.
     */
    val wsEvents: SharedFlow<WsFrame> = chatWebSocketClient.events

    /**
     * SupervisorJob keeps one failed presence fetch from cancelling the other jobs in this scope.
     */
    private val repoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Latest presence per uid, stamped with the time it was fetched or re-stamped; it is read and
     * written from several threads without locks.
     */
    internal val presenceCache = ConcurrentHashMap<String, PresenceCacheEntry>()

    /**
     * Holds at most one pending fetch per uid, so concurrent getPresenceStatus calls for the same
     * user share one request.
     */
    internal val inFlightPresenceJobs = ConcurrentHashMap<String, Deferred<PresenceCacheEntry?>>()

    fun markChatClosed(chatId: String) {
        // update reapplies the lambda if another thread changed the set meanwhile, so concurrent
        // adds and removes are not lost.
        _closedChatIds.update { it + chatId }
    }

    fun markChatOpen(chatId: String) {
        _closedChatIds.update { it - chatId }
    }

    /**
     * Emits only when this chat's own membership flips, not on every change to other chats.
     */
    fun isClosed(chatId: String): Flow<Boolean> =
        _closedChatIds.map { it.contains(chatId) }.distinctUntilChanged()

    /**
     * One-time snapshot for non-suspending callers; it does not follow later changes.
     */
    fun isClosedSync(chatId: String): Boolean =
        _closedChatIds.value.contains(chatId)

    /**
     * Called on a new session and from clearData; resetting the fetch time to 0 forces the next
     * getChatList to fetch from the network.
     */
    fun clearClosedChats() {
        _closedChatIds.value = emptySet()
        syncedChatSessions.clear()
        lastChatListFetchTime = 0L
    }

    /**
     * Pulls the messages newer than the latest stored one for a chat, then forces a chat-list
     * refresh whether or not that pull succeeded.
     */
    suspend fun onNewMessageReceived(chatId: String) {
        val uid = authTokenStore.getUid() ?: return
        try {
            val latestLocal = chatDao.getLatestMessage(chatId, uid)
            // Null when nothing is stored yet, and the request is then sent with no after bound.
            val timeFilter = latestLocal?.timestamp
            val response = api.getMessages(chatId = chatId, after = timeFilter)
            if (response.messages.isNotEmpty()) {
                val otherUser = response.messages.first().let {
                    if (it.fromUid != uid) it.fromUid else ""
                }
                // Makes sure a chat row exists before its messages are stored, using the first
                // message's time, type and call fields as its creation values.
                chatDao.insertEmptyChat(
                    chatId, uid, otherUser, "",
                    null, null,
                    null, null, false, response.messages.first().timestamp,
                    response.messages.first().type ?: "text",
                    response.messages.first().callType, response.messages.first().callOutcome
                )
                chatDao.insertMessages(response.messages.map { it.toEntity(ownerUid = uid) })
                // Moves the chat preview toward the newest message in this batch.
                syncChatMetadataFromMessages(chatId, response.messages)
            }
            getChatList(forceRefresh = true)
        } catch (e: Exception) {
            Log.e("ChatRepository", "Failed to sync new message for $chatId: ${e.message}", e)
            // The list is still refreshed after a failure, so it can catch up from the server's
            // chat list instead.
            getChatList(forceRefresh = true)
        }
    }

    /**
     * The uid is read once, when the flow is built, and a signed-out user queries with "";
     * distinctUntilChanged drops a list equal to the previous one.
     */
    fun getChatListFlow(): Flow<List<ChatListItem>> =
        MappedChatListFlow(chatDao.getChatList(authTokenStore.getUid() ?: ""))
            .distinctUntilChanged()

    /**
     * Same one-time uid rule as the chat list; every emission maps the stored entities to
     * ChatMessage before the equality check.
     */
    fun getMessagesFlow(chatId: String): Flow<List<ChatMessage>> =
        chatDao.getMessages(chatId, authTokenStore.getUid() ?: "")
            .map { entities -> entities.map { it.toChatMessage() } }
            .distinctUntilChanged()

    suspend fun createChat(
        otherUid: String,
        otherUsername: String = "",
        otherAvatarUrl: String? = null,
        priceUSDT: Double = 1.0
    ): ApiResult<ChatCreateResponse> {
        // Price in thousandths: 1.0 becomes 1000, and 0.0015 becomes 1.5, which rounds to 2. A
        // price of 0 or less skips the deduction and leaves opt null.
        val priceMilli = Math.round(priceUSDT * 1000.0)
        val opt = if (priceMilli > 0L) walletRepository.updateBalanceOptimistically(priceMilli) else null
        // Set only when the server reports success; a parsed reply with success false still comes
        // back as ApiResult.Success, so this flag is what triggers the refund.
        var success = false
        val result = safeApiCall {
            val resp = api.createChat(ChatCreateRequest(otherUid))
            if (resp.success) {
                success = true
                // The server's balance replaces the value set before the request.
                walletRepository.applyServerBalance(resp.newBalanceMilli)
                val myUid = authTokenStore.getUid().orEmpty()
                // Writes a row with an empty preview, so the new chat shows in the list flow at
                // once.
                chatDao.insertEmptyChat(
                    resp.chatId,
                    myUid,
                    otherUid,
                    otherUsername,
                    otherAvatarUrl,
                    null,
                    null,
                    null,
                    false,
                    System.currentTimeMillis(),
                    "text",
                    null,
                    null
                )
            }
            resp
        }
        // Undo the optimistic deduction unless the server confirmed the chat
        if (result is ApiResult.Error || !success) {
            // restoreBalance receives what the deduction returned, which is null when the price
            // was not positive.
            walletRepository.restoreBalance(opt)
        }
        return result
    }

    /**
     * Runs when the other side accepts: it reopens the chat, records the partner as a friend, and
     * makes sure a local row exists, with a null username stored as "".
     */
    suspend fun onChatAccepted(
        chatId: String,
        otherUid: String,
        otherUsername: String? = null,
        otherAvatarUrl: String? = null
    ) {
        markChatOpen(chatId)
        profileRepository.onFriendshipChanged(otherUid, Relationship.FRIEND)

        val myUid = authTokenStore.getUid().orEmpty()
        chatDao.insertEmptyChat(
            chatId,
            myUid,
            otherUid,
            otherUsername.orEmpty(),
            otherAvatarUrl,
            null,
            null,
            null,
            false,
            System.currentTimeMillis(),
            "text",
            null,
            null
        )
    }

    suspend fun sendMessage(chatId: String, text: String): ApiResult<ChatSendResponse> {
        val result = safeApiCall {
            val resp = api.sendMessage(ChatSendRequest(chatId, text))
            if (resp.success) {
                val myUid = authTokenStore.getUid().orEmpty()
                chatDao.insertMessages(listOf(resp.message.toEntity(myUid)))
                // The preview uses the text the caller sent, while the time, sender, type and call
                // fields come from the server's copy.
                chatDao.updateLastMessage(
                    chatId,
                    myUid,
                    text,
                    resp.message.timestamp,
                    resp.message.fromUid,
                    resp.message.type ?: "text",
                    resp.message.callType,
                    resp.message.callOutcome
                )
            }
            resp
        }
        val code = (result as? ApiResult.Error)?.code
        // A 403 status or a NOT_FRIENDS error code closes the chat locally. Any ApiResult.Success
        // reopens it, including a reply whose success flag is false.
        if (code == 403 || (result as? ApiResult.Error)?.apiError?.code == "NOT_FRIENDS") {
            markChatClosed(chatId)
        } else if (result is ApiResult.Success) {
            markChatOpen(chatId)
        }
        return result
    }

    /**
     * Fetches one page, limited to messages older than before when it is given, and stores it. A
     * non-empty page also creates the chat row and refreshes the preview, and the page is returned
     * as served.
     */
    suspend fun getMessages(chatId: String, before: Long? = null): ApiResult<List<ChatMessage>> {
        return safeApiCall {
            val resp = api.getMessages(chatId, before)
            val messages = resp.messages
            val myUid = authTokenStore.getUid().orEmpty()
            if (messages.isNotEmpty()) {
                val sample = messages.first()
                val otherUid = if (sample.fromUid != myUid) sample.fromUid else ""
                chatDao.insertEmptyChat(
                    chatId,
                    myUid,
                    otherUid,
                    "",
                    null,
                    null,
                    null,
                    null,
                    false,
                    sample.timestamp,
                    sample.type ?: "text",
                    sample.callType,
                    sample.callOutcome
                )
            }
            chatDao.insertMessages(messages.map { it.toEntity(myUid) })
            if (messages.isNotEmpty()) {
                syncChatMetadataFromMessages(chatId, messages)
            }
            messages
        }
    }

    /**
     * Synchronize the chat history when a user opens a chat.
     * Fetches messages since the latest locally stored message, page by page,
     * and stores them together with the chat's metadata.
     */
    suspend fun syncChatOnOpen(chatId: String) {
        val myUid = authTokenStore.getUid() ?: return
        val isSyncedThisSession = syncedChatSessions[chatId] == true
        val isWsConnected = chatWebSocketClient.connectionState.value is ChatWebSocketClient.ConnectionState.Connected

        // The HTTP sync is skipped only when both checks hold; a dropped socket forces a new
        // catch-up even for a chat already synced this session.
        if (isSyncedThisSession && isWsConnected) {
            android.util.Log.d("ChatRepository", "Chat $chatId already synced this session and WS connected. Skipping HTTP sync.")
            return
        }

        try {
            // The cursor starts at the newest stored message; null asks from the beginning.
            var since = chatDao.getLatestMessage(chatId, myUid)?.timestamp
            var keepFetching = true

            while (keepFetching) {
                val response = api.getMessages(chatId = chatId, after = since)
                val messages = response.messages

                // A null closed value leaves the current flag as it is.
                if (response.closed == true) markChatClosed(chatId)
                else if (response.closed == false) markChatOpen(chatId)

                if (messages.isNotEmpty()) {
                    val firstMsg = messages.first()
                    // "" when the first message in the page is mine.
                    val partnerUid = if (firstMsg.fromUid == myUid) "" else firstMsg.fromUid
                    
                    val firstMsgType = firstMsg.type ?: "text"
                    chatDao.insertEmptyChat(
                        chatId = chatId,
                        ownerUid = myUid,
                        otherUid = partnerUid,
                        otherUsername = "",
                        otherAvatarUrl = null,
                        lastMessage = null,
                        lastMessageAt = null,
                        lastSenderId = null,
                        hasActiveMoment = false,
                        createdAt = firstMsg.timestamp,
                        type = firstMsgType,
                        callType = firstMsg.callType,
                        outcome = firstMsg.callOutcome
                    )
                    chatDao.insertMessages(messages.map { it.toEntity(myUid) })
                    syncChatMetadataFromMessages(chatId, messages)

                    // Another page is fetched only when hasMore is true. The cursor then moves to
                    // the last message of this page: a page ending at timestamp 5000 gives the
                    // next request after=5000.
                    keepFetching = (response.hasMore == true)
                    if (keepFetching) {
                        since = messages.last().timestamp
                    }
                } else {
                    // An empty page ends the loop even if hasMore was true, so the same cursor is
                    // never requested forever.
                    keepFetching = false
                }
            }

            // Reached only when every page succeeded; after an exception the chat stays unsynced,
            // so the next open tries again.
            syncedChatSessions[chatId] = true
        } catch (e: Exception) {
            android.util.Log.e("ChatRepository", "Failed to sync chat on open: ${e.message}", e)
        }
    }

    /**
     * Load older messages for a chat.
     * Paginates history backwards based on the timestamp of the current oldest message.
     */
    suspend fun loadMoreMessages(chatId: String) {
        val myUid = authTokenStore.getUid() ?: return
        // The flag is set below when a short page arrives; == true treats a null result as not
        // reached.
        if (chatDao.isHistoryEndReached(chatId, myUid) == true) {
            android.util.Log.d("ChatRepository", "History end already reached for chat $chatId. Skipping load more.")
            return
        }

        // With nothing stored there is no cursor, so nothing is loaded; syncChatOnOpen is what
        // fills an empty chat.
        val oldestMessage = chatDao.getOldestMessage(chatId, myUid) ?: return

        try {
            val response = api.getMessages(
                chatId = chatId,
                before = oldestMessage.timestamp
            )
            val messages = response.messages

            if (response.closed == true) markChatClosed(chatId)
            else if (response.closed == false) markChatOpen(chatId)

            if (messages.isNotEmpty()) {
                // Only the messages are stored; the chat preview is not touched on this path.
                chatDao.insertMessages(messages.map { it.toEntity(myUid) })
            }

            val fetchLimit = 50
            // A page shorter than 50 marks the end. 37 messages sets the flag; exactly 50 leaves
            // it unset, so the next call may get an empty page and set it then.
            if (messages.size < fetchLimit) {
                chatDao.updateHistoryEndReached(chatId, myUid, true)
            }
        } catch (e: Exception) {
            android.util.Log.e("ChatRepository", "Failed to load older messages: ${e.message}", e)
        }
    }

    // ── WebSocket ─────────────────────────────────────────────────

    fun connectToChat(chatId: String) {
        // Set before the sync starts, so socket frames for this chat already signal observers
        // while the HTTP catch-up runs.
        activeChatId = chatId
        chatConnectionManager.setTargetChat(chatId)

        val myUid = authTokenStore.getUid() ?: ""
        // The order is fixed: unread is cleared locally, history is caught up, then the read
        // receipt is sent. The scope is not stored, so leaving the chat does not cancel this work.
        CoroutineScope(Dispatchers.IO).launch {
            chatDao.clearUnreadCount(chatId, myUid)
            syncChatOnOpen(chatId)
            markSeen(chatId)
        }
    }

    fun disconnectFromChat() {
        activeChatId = null
        // The connection manager stops targeting any chat, and activeChatId no longer matches
        // incoming frames.
        chatConnectionManager.setTargetChat(null)
    }

    /**
     * These socket sends write nothing locally; stored copies come only from frames received
     * later.
     */
    fun sendWsMessage(text: String) { chatWebSocketClient.sendMessage(text) }
    fun sendWsPhoto(mediaPublicId: String, mediaUrl: String? = null) { chatWebSocketClient.sendPhoto(mediaPublicId, mediaUrl) }
    fun sendWsVoice(mediaPublicId: String, durationSec: Int, mediaUrl: String? = null) { chatWebSocketClient.sendVoice(mediaPublicId, durationSec, mediaUrl) }
    fun sendWsTyping(isTyping: Boolean) { chatWebSocketClient.sendTyping(isTyping) }

    // ── Voice ────────────────────────────────────────────────────

    suspend fun uploadVoice(file: File, mimeType: String): ApiResult<VoiceUploadResponse> =
        withContext(Dispatchers.IO) {
            // An unparseable mimeType gives a null media type; the file is sent as form field
            // "file" under its own name.
            val body = file.asRequestBody(mimeType.toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", file.name, body)
            safeApiCall { api.uploadVoice(part) }
        }

    suspend fun sendVoiceMessage(
        chatId: String,
        publicId: String,
        durationSec: Int,
        secureUrl: String? = null
    ): ApiResult<ChatSendResponse> {
        // "" when signed out, and the returned message is then stored under that owner.
        val myUid = authTokenStore.getUid() ?: ""
        val result = safeApiCall {
            api.sendVoiceMessage(VoiceSendRequest(chatId, publicId, secureUrl, durationSec))
        }
        when (result) {
            is ApiResult.Success -> {
                markChatOpen(chatId)
                chatDao.insertMessages(listOf(result.data.message.toEntity(myUid)))
                // The preview gets a fixed voice label and type "voice", and its call fields are
                // cleared.
                chatDao.updateLastMessage(
                    chatId,
                    myUid,
                    "🎤 Voice message",
                    result.data.message.timestamp,
                    result.data.message.fromUid,
                    "voice",
                    null,
                    null
                )
            }
            is ApiResult.Error -> {
                // A 403 or a NOT_FRIENDS error means the chat can no longer be written to
                if (result.code == 403 || result.apiError?.code == "NOT_FRIENDS") {
                    markChatClosed(chatId)
                }
            }
            else -> Unit
        }
        return result
    }

    suspend fun markVoiceHeard(messageId: String): ApiResult<SuccessResponse> =
        safeApiCall { api.markVoiceHeard(VoiceHeardRequest(messageId)) }

    // ── Photo upload ─────────────────────────────────────────────

    suspend fun uploadPhoto(file: File): ApiResult<PhotoUploadResponse> =
        withContext(Dispatchers.IO) {
            // The part is always labelled image/jpeg, whatever the file actually holds.
            val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", file.name, body)
            safeApiCall { api.uploadPhoto(part) }
        }

    suspend fun sendPhotoMessage(
        chatId: String,
        publicId: String,
        secureUrl: String? = null
    ): ApiResult<ChatSendResponse> {
        val myUid = authTokenStore.getUid().orEmpty()
        val result = safeApiCall { api.sendPhotoMessage(PhotoSendRequest(chatId, publicId, secureUrl)) }

        when (result) {
            is ApiResult.Success -> {
                markChatOpen(chatId)
                val message = result.data.message
                chatDao.insertMessages(listOf(message.toEntity(myUid)))
                chatDao.updateLastMessage(
                    chatId = chatId,
                    ownerUid = myUid,
                    text = "📷 Photo",
                    timestamp = message.timestamp,
                    senderId = message.fromUid,
                    type = "photo",
                    callType = null,
                    outcome = null
                )
            }
            is ApiResult.Error -> {
                // A 403 or a NOT_FRIENDS error means the chat can no longer be used
                if (result.code == 403 || result.apiError?.code == "NOT_FRIENDS") {
                    markChatClosed(chatId)
                }
            }
        }

        return result
    }

    /**
     * Marks the photo expired locally with the current time, then recomputes its chat's preview
     * from the stored messages.
     */
    suspend fun markPhotoViewedLocal(messageId: String) {
        val myUid = authTokenStore.getUid() ?: return
        chatDao.markMessageExpired(
            messageId = messageId,
            ownerUid = myUid,
            timestamp = System.currentTimeMillis()
        )
        refreshChatMetadataByMessageId(messageId)
    }

    /**
     * Looks the message up only to find its chat id; an unknown id, or no signed-in uid, does
     * nothing.
     */
    private suspend fun refreshChatMetadataByMessageId(messageId: String) {
        val myUid = authTokenStore.getUid() ?: return
        val message = chatDao.getMessageById(messageId, myUid) ?: return
        refreshChatMetadata(message.chatId)
    }

    /**
     * Clears the on-screen chat and the per-session chat state, then closes the socket; the
     * presence cache is left as it is.
     */
    fun clearData() {
        activeChatId = null
        clearClosedChats()
        chatWebSocketClient.disconnect()
    }

    // Loads the chat list: serves a recent local cache when allowed, otherwise syncs
    // friends, chats and pinned state from the network and stores the merged result.
    suspend fun getChatList(forceRefresh: Boolean): ApiResult<List<ChatListItem>> {
        val currentTime = System.currentTimeMillis()
        val currentUid = authTokenStore.getUid() ?: ""
        
        // Skip refresh if asked for non-force refresh (60 s throttle)
        val shouldRefresh = forceRefresh || (currentTime - lastChatListFetchTime >= 60000)
        
        // Example: with the last fetch at 0 ms and now at 45 000 ms, a call without force serves
        // the stored list; at 60 000 ms or later it fetches. An empty local list always goes to
        // the network.
        if (!shouldRefresh) {
            val localChats = chatDao.getChatListOnce(currentUid).map { it.toListItem() }
            if (localChats.isNotEmpty()) {
                return ApiResult.Success(localChats)
            }
        }
        
        // Recorded before the request, so a failed fetch still holds off non-forced refreshes for
        // 60 s.
        lastChatListFetchTime = currentTime
        return safeApiCall {
            val response = api.getChatList()
            val chats = response.chats
            
            // Record closed state from the network response
            chats.forEach { chat ->
                when (chat.closed) {
                    // Each server chat updates its closed flag; a null value keeps whatever the
                    // flag was.
                    true -> markChatClosed(chat.chatId)
                    false -> markChatOpen(chat.chatId)
                    null -> Unit
                }
            }

            // Sync friends from network
            if (currentUid.isNotEmpty()) {
                // Failures while syncing friends are logged and swallowed, so the server chat list
                // is still merged and returned.
                try {
                    val friends = profileRepository.getFriendsList()
                    friends.forEach { friend ->
                        val canonicalChatId = getCanonicalChatId(currentUid, friend.uid)
                        val otherUsername = friend.username ?: ""
                        // The Google profile picture is preferred over avatarUrl.
                        val otherAvatar = friend.googleProfilePictureUrl ?: friend.avatarUrl
                        
                        // Ensure entry exists (empty state)
                        chatDao.insertEmptyChat(
                            chatId = canonicalChatId, 
                            ownerUid = currentUid, 
                            otherUid = friend.uid, 
                            otherUsername = otherUsername, 
                            otherAvatarUrl = otherAvatar,
                            lastMessage = null,
                            lastMessageAt = null,
                            lastSenderId = null,
                            hasActiveMoment = friend.hasActiveMoment,
                            createdAt = 0,
                            type = "text",
                            callType = null,
                            outcome = null
                        )
                        
                        // Update profile data
                        chatDao.updateChatProfile(
                            chatId = canonicalChatId, 
                            ownerUid = currentUid, 
                            username = otherUsername, 
                            avatarUrl = otherAvatar, 
                            hasActiveMoment = friend.hasActiveMoment
                        )

                        // Restore the last message from the local messages table if it is newer
                        val latestLocal = chatDao.getLatestMessage(canonicalChatId, currentUid)
                        // Copies the newest stored message into the preview through
                        // updateLastMessageIfNewer, so a friend chat with local history keeps
                        // showing it.
                        if (latestLocal != null) {
                            chatDao.updateLastMessageIfNewer(
                                chatId = canonicalChatId, 
                                ownerUid = currentUid, 
                                text = latestLocal.text, 
                                timestamp = latestLocal.timestamp, 
                                senderId = latestLocal.fromUid,
                                type = latestLocal.type ?: "text",
                                callType = latestLocal.callType,
                                outcome = latestLocal.callOutcome
                            )
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("ChatRepository", "Failed to sync friends to chats", e)
                }
            }

            // Local pins can only add a pin: a chat pinned here shows as pinned even if the server
            // says otherwise, and a server pin is never cleared by this merge.
            val pinned = chatDao.getPinnedChatIds(currentUid).toSet()
            val merged = chats.map { chat ->
                val withPinState = if (pinned.contains(chat.chatId)) {
                    chat.copy(pinned = true)
                } else {
                    chat
                }
                val localChat = chatDao.getChat(chat.chatId, currentUid)
                val withMomentState = if (localChat != null) {
                    // hasActiveMoment is taken from the local row, which the friend sync above has
                    // just updated.
                    withPinState.copy(hasActiveMoment = localChat.hasActiveMoment).let { updatedChat ->
                        val localTime = localChat.lastMessageAt ?: 0L
                        val networkTime = updatedChat.lastMessageAt ?: 0L
                        // The local preview wins only when strictly newer: local 2000 against
                        // network 1500 keeps the local one, and equal times keep the network one.
                        // Missing times count as 0.
                        if (localTime > networkTime) {
                            updatedChat.copy(
                                lastMessage = localChat.lastMessage,
                                lastMessageAt = localChat.lastMessageAt,
                                lastSenderId = localChat.lastSenderId,
                                lastMessageType = localChat.lastMessageType,
                                lastCallType = localChat.lastCallType,
                                lastCallOutcome = localChat.lastCallOutcome
                            )
                        } else {
                            updatedChat
                        }
                    }
                } else {
                    withPinState
                }
                // A chat that still has no preview falls back to the newest stored message, if
                // there is one.
                if (withMomentState.lastMessage == null) {
                    val localLastMessage = chatDao.getLatestMessage(withMomentState.chatId, currentUid)
                    android.util.Log.d("ChatRepository", "Merge: No network msg for ${withMomentState.chatId}, local latest: ${localLastMessage?.text}")
                    if (localLastMessage != null) {
                        withMomentState.copy(
                            lastMessage = localLastMessage.text,
                            lastMessageAt = localLastMessage.timestamp,
                            lastSenderId = localLastMessage.fromUid,
                            lastMessageType = localLastMessage.type ?: "text",
                            lastCallType = localLastMessage.callType,
                            lastCallOutcome = localLastMessage.callOutcome
                        )
                    } else withMomentState
                } else withMomentState
            }
            // Entities are built only for storage; the method returns the merged domain objects.
            val mergedEntities = merged.map { it.toEntity(currentUid) }
            
            // Insert new rows, then update existing ones and unhide them
            chatDao.insertChatsIgnore(mergedEntities)
            // Rows are first inserted with insertChatsIgnore, then written field by field with
            // updateChatPreservingHistoryEnd, so an existing row is updated in place rather than
            // replaced.
            mergedEntities.forEach { entity ->
                chatDao.updateChatPreservingHistoryEnd(
                    entity.chatId, entity.ownerUid, entity.otherUsername,
                    entity.otherAvatarUrl, entity.lastMessage, entity.lastMessageAt,
                    entity.lastSenderId, entity.unreadCount, entity.pinned,
                    entity.hasActiveMoment, entity.createdAt, entity.isHidden, entity.localDeletedAt,
                    entity.lastMessageType, entity.lastCallType, entity.lastCallOutcome
                )
                // Every chat in the server list is unhidden, including one hidden by deleteChat,
                // as soon as the server returns it again.
                chatDao.updateHiddenStatus(entity.chatId, currentUid, false)
            }
            // The merged list is returned directly, not read back from the database.
            merged
        }
    }

    // ─── Typing indicators ──────────────────────────────────────────────────

    suspend fun sendTyping(chatId: String): ApiResult<SuccessResponse> =
        safeApiCall { api.sendTyping(ChatTypingRequest(chatId)) }

    /**
     * Only the isTyping flag of the response is passed on.
     */
    suspend fun getTypingStatus(chatId: String, otherUid: String): ApiResult<Boolean> =
        safeApiCall { api.getTypingStatus(chatId, otherUid).isTyping }

    // ─── Read receipts ──────────────────────────────────────────────────────

    suspend fun markSeen(chatId: String): ApiResult<SuccessResponse> = withContext(Dispatchers.IO) {
        val uid = authTokenStore.getUid() ?: ""
        // The unread count is cleared locally before the request and stays cleared whatever the
        // network result.
        chatDao.clearUnreadCount(chatId, uid)
        safeApiCall { api.markSeen(ChatSeenRequest(chatId)) }
    }

    // ─── Chat actions ───────────────────────────────────────────────────────

    suspend fun searchChats(query: String): ApiResult<ChatSearchResponse> = safeApiCall { api.searchChats(query) }

    // Updates the local pin state first and reverts it if the server call fails.
    suspend fun pinChat(chatId: String, pin: Boolean): ApiResult<ChatPinResponse> {
        // "" is used as the owner when signed out; the pin is written locally before the request,
        // and an error writes back !pin.
        val uid = authTokenStore.getUid() ?: ""
        chatDao.updatePinStatus(chatId, uid, pin)
        val result = safeApiCall { api.pinChat(ChatPinRequest(chatId, pin)) }
        if (result is ApiResult.Error) chatDao.updatePinStatus(chatId, uid, !pin)
        return result
    }

    suspend fun unpinChat(chatId: String): ApiResult<SuccessResponse> {
        val uid = authTokenStore.getUid() ?: ""
        chatDao.updatePinStatus(chatId, uid, false)
        val result = safeApiCall { api.unpinChat(ChatUnpinRequest(chatId)) }
        if (result is ApiResult.Error) chatDao.updatePinStatus(chatId, uid, true)
        return result
    }

    // Presence cache freshness window: 5 min.
    private val presenceForceRefreshThresholdMs = 5 * 60 * 1000L

    /**
     * Local cleanup runs only after the server confirms: the row is hidden, stamped with the
     * deletion time, unpinned, and its messages are cleared. On an error nothing local changes.
     */
    suspend fun deleteChat(chatId: String): ApiResult<SuccessResponse> {
        val result = safeApiCall { api.deleteChat(ChatDeleteRequest(chatId)) }
        if (result is ApiResult.Success) {
            val uid = authTokenStore.getUid().orEmpty()
            val deletedAt = System.currentTimeMillis()
            chatDao.updateHiddenStatus(chatId, uid, true)
            chatDao.updateLocalDeletedAt(chatId, uid, deletedAt)
            chatDao.updatePinStatus(chatId, uid, false)
            chatDao.clearMessages(chatId, uid)
        }
        return result
    }

    // Presence is not sent over REST; always reports success.
    suspend fun updatePresence(): ApiResult<SuccessResponse> {
        return ApiResult.Success(SuccessResponse(success = true))
    }

    suspend fun getPresenceStatus(
        uid: String,
        forceRefreshIfOlderThanMs: Long = presenceForceRefreshThresholdMs
    ): ApiResult<PresenceStatusResponse> {
        // A blank uid returns an error without making a request.
        if (uid.isBlank()) return ApiResult.Error("Invalid UID")
        val now = System.currentTimeMillis()
        val cached = presenceCache[uid]
        // Example: an entry fetched at 100 000 ms, checked at 350 000 ms against the 300 000 ms
        // default, is 250 000 ms old and is served from the cache.
        if (cached != null && (now - cached.fetchedAt) < forceRefreshIfOlderThanMs) {
            return ApiResult.Success(
                PresenceStatusResponse(
                    cached.online,
                    cached.online,
                    cached.lastActionAt,
                    cached.lastActionAt
                )
            )
        }
        // computeIfAbsent hands concurrent callers for one uid the same Deferred, so only one
        // request runs at a time.
        val job = inFlightPresenceJobs.computeIfAbsent(uid) {
            // Runs in repoScope rather than the caller's scope, so cancelling one waiting caller
            // does not cancel the shared fetch.
            repoScope.async {
                when (val result = safeApiCall { api.getPresenceStatus(uid) }) {
                    is ApiResult.Success -> {
                        // lastActionAt falls back to lastActive when the server leaves it null.
                        val entry = PresenceCacheEntry(
                            result.data.isOnline,
                            result.data.lastActionAt ?: result.data.lastActive,
                            System.currentTimeMillis()
                        )
                        presenceCache[uid] = entry
                        entry
                    }
                    is ApiResult.Error -> {
                        // On failure the old entry is re-stamped as fresh, so its old values are
                        // served from the cache for the next window instead of retrying; this call
                        // itself still returns an error.
                        if (cached != null) {
                            presenceCache[uid] = cached.copy(fetchedAt = System.currentTimeMillis())
                        }
                        null
                    }
                }
            }
        }
        // The two-argument remove deletes the map entry only while it still points to this job, so
        // a newer job for the same uid is left alone.
        job.invokeOnCompletion { inFlightPresenceJobs.remove(uid, job) }
        val awaited = job.await()
        return if (awaited != null) {
            ApiResult.Success(
                PresenceStatusResponse(
                    awaited.online,
                    awaited.online,
                    awaited.lastActionAt,
                    awaited.lastActionAt
                )
            )
        } else {
            ApiResult.Error("Failed to fetch presence")
        }
    }

    /**
     * Overwrites the cached entry, stamped now, so getPresenceStatus serves these values until the
     * freshness window passes.
     */
    fun updatePresenceCache(uid: String, online: Boolean, lastActionAt: Long?) {
        if (uid.isBlank()) return
        presenceCache[uid] = PresenceCacheEntry(
            online,
            lastActionAt,
            System.currentTimeMillis()
        )
    }

    /**
     * Uses the five-minute window, so a fresh entry means no request is made.
     */
    suspend fun syncPresenceOnChatOpen(uid: String) {
        getPresenceStatus(
            uid = uid,
            forceRefreshIfOlderThanMs = presenceForceRefreshThresholdMs
        )
    }

    suspend fun syncPresenceOnIncomingMessage(uid: String) {
        val now = System.currentTimeMillis()
        val state = presenceCache[uid]
        // Applies the same freshness test as getPresenceStatus up front, so a fresh entry skips
        // the call entirely.
        if (state == null || (now - state.fetchedAt) >= presenceForceRefreshThresholdMs) {
            getPresenceStatus(
                uid = uid,
                forceRefreshIfOlderThanMs = presenceForceRefreshThresholdMs
            )
        }
    }

    suspend fun registerDevice(token: String, platform: String = "android"): ApiResult<SuccessResponse> {
        return safeApiCall {
            api.registerDevice(DeviceRegisterRequest(token = token, platform = platform))
        }
    }

    suspend fun startCall(
        chatId: String,
        receiverId: String,
        callType: CallType
    ): ApiResult<CallStartResponse> {
        // The call type is sent as its API string.
        return safeApiCall {
            api.startCall(
                CallStartRequest(
                    chatId,
                    receiverId,
                    callType.toApiValue()
                )
            )
        }
    }

    /**
     * Cancels an outgoing call.
     *
     * @param callId The call ID
     * @param receiverId The receiver's ID
     */
    suspend fun cancelCall(
        callId: String,
        receiverId: String,
    ): ApiResult<SuccessResponse> =
        safeApiCall { api.cancelCall(CallActionRequest(callId, receiverId)) }

    /**
     * Ends an active call (hangs up).
     */
    suspend fun endCall(callId: String): ApiResult<SuccessResponse> =
        safeApiCall { api.endCall(CallActionRequest(callId)) }

    /**
     * Answers an incoming call.
     */
    suspend fun answerCall(
        callId: String,
        callerId: String,
    ): ApiResult<CallAnswerResponse> =
        safeApiCall { api.answerCall(CallAnswerRequest(callId, callerId)) }

    /**
     * Gets current call status.
     */
    suspend fun getCallStatus(callId: String): ApiResult<CallStatusResponse> =
        safeApiCall { api.getCallStatus(callId) }

    suspend fun getCallCardList(): ApiResult<CallCardListResponse> =
        safeApiCall { api.getCallCardList() }

    suspend fun getCallEligibility(callType: CallType): ApiResult<CallEligibilityResponse> =
        safeApiCall { api.getCallEligibility(callType.toApiValue()) }

    suspend fun purchaseCallCard(
        cardTypeId: String,
        priceUSDT: Double = 5.0,
    ): ApiResult<CallCardPurchaseResponse> {
        // Price is deducted optimistically in milli-units and restored if the purchase fails
        val priceMilli = Math.round(priceUSDT * 1000).toLong()
        // 5.0 becomes 5000; a price of zero or less skips the deduction and leaves null to
        // restore.
        val previousBalance = if (priceMilli > 0L) {
            walletRepository.updateBalanceOptimistically(priceMilli)
        } else {
            null
        }

        val result = safeApiCall {
            api.purchaseCallCard(CallCardPurchaseRequest(cardTypeId))
        }

        // The balance is restored both on an error and on a parsed reply whose success flag is
        // false.
        if (result is ApiResult.Success && result.data.success) {
            walletRepository.applyServerBalance(result.data.newBalanceMilli)
        } else {
            walletRepository.restoreBalance(previousBalance)
        }

        return result
    }

    /**
     * Refreshes chat metadata (lastMessage, timestamp) from the latest locally stored message.
     */
    suspend fun refreshChatMetadata(chatId: String) {
        // Signed-out calls use "" as the owner.
        val uid = authTokenStore.getUid().orEmpty()
        // With no stored message the preview is left as it is.
        val latest = chatDao.getLatestMessage(chatId, uid) ?: return
        chatDao.updateLastMessageIfNewer(
            chatId = chatId,
            ownerUid = uid,
            text = latest.text,
            timestamp = latest.timestamp,
            senderId = latest.fromUid,
            type = latest.type ?: "text",
            callType = latest.callType,
            outcome = latest.callOutcome
        )
    }

    internal suspend fun syncChatMetadataFromMessages(
        chatId: String,
        messages: List<ChatMessage>,
    ) {
        if (messages.isEmpty()) return
        // The message with the highest timestamp is chosen, so the order of the batch does not
        // matter; on a tie the first of them wins.
        val latestMessage = messages.maxByOrNull { it.timestamp } ?: return
        android.util.Log.d("ChatRepository", "Syncing metadata for $chatId from ${messages.size} messages. Latest: ${latestMessage.text}")
        val uid = authTokenStore.getUid().orEmpty()
        chatDao.updateLastMessageIfNewer(
            chatId = chatId,
            ownerUid = uid,
            text = latestMessage.text,
            timestamp = latestMessage.timestamp,
            senderId = latestMessage.fromUid,
            type = latestMessage.type ?: "text",
            callType = latestMessage.callType,
            outcome = latestMessage.callOutcome
        )
    }

    /**
     * Computes the canonical chat ID from two UIDs.
     * Always sorts UIDs alphabetically and joins with "_".
     */
    fun getCanonicalChatId(uid1: String, uid2: String): String {
        // Sorting uses String order, so the id does not depend on argument order: ("u2", "u1") and
        // ("u1", "u2") both give "chat_u1_u2". Uppercase letters sort before lowercase.
        val (first, second) = listOf(uid1, uid2).sorted()
        return "chat_${first}_$second"
    }

    /**
     * Safe API call wrapper that catches exceptions and maps HTTP errors.
     */
    internal suspend fun <T> safeApiCall(
        apiCall: suspend () -> T,
    ): ApiResult<T> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {

        // The lambda runs on the IO dispatcher, so callers may invoke this from the main thread.
        try {
            val response = apiCall()
            ApiResult.Success(response)
        } catch (e: HttpException) {
            // The error body is read once here; a missing response or body gives null, which
            // parseErrorMessage turns into a status message.
            val errorBody = e.response()?.errorBody()?.string()
            val message = parseErrorMessage(errorBody, e.code())
            ApiResult.Error(message, e.code())
        } catch (e: CancellationException) {
            // It is caught before IOException and Exception, which would otherwise swallow it,
            // because CancellationException is itself an Exception; rethrowing keeps coroutine
            // cancellation working.
            throw e // Keep cancellation semantics
        } catch (e: java.io.IOException) {
            // Network failures carry no HTTP code, so status checks such as code == 403 never
            // match them.
            ApiResult.Error("Network error. Please check your connection.", cause = e)
        } catch (e: Exception) {
            ApiResult.Error(e.message ?: "An unknown error occurred", cause = e)
        }
    }

    /**
     * Parses the error message from the JSON error body.
     * Handles both string errors ("error": "msg") and object errors ("error": {"code": "...", "message": "..."})
     */
    private fun parseErrorMessage(errorBody: String?, code: Int): String {
        // Example: a 500 status with an empty body gives "Request failed with status 500".
        if (errorBody.isNullOrBlank()) return "Request failed with status $code"
        
        return try {
            val json = JSONObject(errorBody)
            // Examples: {"error":"Chat closed"} gives "Chat closed", {"error":{"message":"Limit"}}
            // gives "Limit", and {"message":"Bad"} gives "Bad"; a body that is not JSON falls
            // through to the catch.
            when (val error = json.opt("error")) {
                is String -> error
                is JSONObject -> error.optString("message", "Server error")
                else -> json.optString("message", "Request failed")
            }
        } catch (e: Exception) {
            "Request failed with status $code"
        }
    }
}
