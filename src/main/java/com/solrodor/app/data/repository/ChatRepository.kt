package com.solrodor.app.data.repository

import android.util.Log
import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toChatMessage
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.ChatListItem
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ChatApiService
import com.solrodor.app.network.ChatConnectionManager
import com.solrodor.app.network.ChatWebSocketClient
import com.solrodor.app.push.ChatEventBus
import com.solrodor.app.utils.SessionManager
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val chatWebSocketClient: ChatWebSocketClient,
    private val chatConnectionManager: ChatConnectionManager,
    private val eventBus: ChatEventBus,
    private val authTokenStore: AuthTokenStore,
    private val profileRepository: ProfileRepository,
    private val okHttpClient: OkHttpClient,
    private val walletRepository: WalletRepository,
    private val sessionManager: SessionManager
) {
    companion object {
        const val CHAT_MESSAGES_PAGE_LIMIT = 50
    }

    private var activeChatId: String? = null

    private var lastChatListFetchTime = 0L

    private val _closedChatIds = MutableStateFlow<Set<String>>(emptySet())
    val closedChatIds: StateFlow<Set<String>> = _closedChatIds.asStateFlow()

    private val syncedChatSessions = ConcurrentHashMap<String, Boolean>()

    init {
        sessionManager.registerOnNewSessionListener { clearClosedChats() }

        // Runs for the singleton's lifetime on its own scope, because repoScope is declared below
        // and is still unset while init runs.
        CoroutineScope(Dispatchers.IO).launch {
            chatWebSocketClient.events.collect { frame ->
                when (frame) {
                    is WsFrame.NewMessage ->
                        if (frame.payload.chatId == activeChatId) markMessageUpdateReceived(frame.payload.chatId)
                    is WsFrame.MessageUpdate ->
                        if (frame.payload.chatId == activeChatId) markMessageUpdateReceived(frame.payload.chatId)
                    is WsFrame.RequestStatus -> {
                        // Unlike new-message and update frames, PAYMENT_PENDING is handled for any
                        // chat, not only activeChatId.
                        if (frame.status == com.solrodor.app.data.model.FirestoreStatus.PAYMENT_PENDING) {
                            frame.chatId?.let { chatId ->
                                markMessageUpdateReceived(chatId)
                                // Without a signed-in uid the chat is still marked but no stored
                                // message is changed.
                                authTokenStore.getUid()?.let { myUid ->
                                    val scope = CoroutineScope(Dispatchers.IO)
                                    scope.launch {
                                        // The local clock at frame handling is stored, not a
                                        // server time.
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
                        // Only the exact code "unauthorized" is handed to the session manager;
                        // other errors are only logged.
                        if (frame.code == "unauthorized") sessionManager.handleWsUnauthorized()
                    }
                    is WsFrame.Unknown        -> Log.w("ChatRepository", "WS Unknown frame type received: '${frame.type}' — add a WsFrame subclass if this type is needed")
                    else -> { /* not handled in this layer */ }
                }
            }
        }
    }

    /**
     * Property initializers run in declaration order after the init block above, so init must not
     * touch wsEvents or repoScope.
     */
    private val wsEvents: SharedFlow<WsFrame> = chatWebSocketClient.events

    private val repoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val presenceCache = ConcurrentHashMap<String, PresenceCacheEntry>()

    private val inFlightPresenceJobs = ConcurrentHashMap<String, Deferred<PresenceCacheEntry>>()

    fun markChatClosed(chatId: String) {
        _closedChatIds.update { it + chatId }
    }

    fun markChatOpen(chatId: String) {
        _closedChatIds.update { it - chatId }
    }

    /**
     * Emits only when this chat's closed state changes, not on every change to the set.
     */
    fun isClosed(chatId: String): Flow<Boolean> =
        _closedChatIds.map { it.contains(chatId) }.distinctUntilChanged()

    fun isClosedSync(chatId: String): Boolean =
        _closedChatIds.value.contains(chatId)

    /**
     * Registered in init for every new session, so closed chats, synced sessions and the list
     * fetch time never carry over between sessions.
     */
    fun clearClosedChats() {
        _closedChatIds.value = emptySet()
        syncedChatSessions.clear()
        lastChatListFetchTime = 0L
    }

    suspend fun onNewMessageReceived(chatId: String) {
        // Signed out means nothing is fetched and the chat list is not refreshed.
        val uid = authTokenStore.getUid() ?: return
        try {
            val latestLocal = chatDao.getLatestMessage(chatId, uid)
            // Null when no local message exists, so the request is sent without a time filter.
            val timeFilter = latestLocal?.timestamp
            val response = api.getMessages(chatId = chatId, before = timeFilter)
            if (response.messages.isNotEmpty()) {
                val otherUser = response.messages.first().let {
                    // The other party is the first message's sender unless that sender is the
                    // current user; then it stays empty.
                    if (it.fromUid != uid) it.fromUid else ""
                }
                // The chat row takes its last-message time, type (default "text") and call fields
                // from the first returned message, and is written before the messages.
                chatDao.insertEmptyChat(
                    chatId, uid, otherUser, "",
                    null, null,
                    null, null, false, response.messages.first().timestamp,
                    response.messages.first().type ?: "text",
                    response.messages.first().callType, response.messages.first().callOutcome
                )
                chatDao.insertMessages(response.messages.map { it.toEntity(ownerUid = uid) })
                syncChatMetadataFromMessages(chatId, response.messages)
            }
            // The list is refreshed after both success and failure, so a failed sync still shows
            // server state.
            getChatList(forceRefresh = true)
        } catch (e: Exception) {
            Log.e("ChatRepository", "Failed to sync new message for $chatId: ${e.message}", e)
            getChatList(forceRefresh = true)
        }
    }

    /**
     * The uid is read once when the flow is built, not for each emission; it is empty when signed
     * out.
     */
    fun getChatListFlow(): Flow<List<ChatListItem>> =
        chatDao.getChatList(authTokenStore.getUid() ?: "")
            .map { entities ->
                entities.map { entity ->
                    ChatListItem(
                        id = entity.chatId,
                        otherUserId = entity.otherUid,
                        otherUserName = "",
                        otherUserPhoto = null,
                        serviceId = entity.serviceId,
                        serviceName = entity.serviceName,
                        serviceImageUrl = entity.serviceImageUrl,
                        lastMessage = if (entity.lastMessage.isEmpty()) {
                            // A placeholder is shown only for an empty last message; unknown
                            // service types keep the empty text.
                            when (entity.serviceType) {
                                "images"    -> "📷 Photo"
                                "voice"     -> "🎤 Voice note"
                                "call"      -> "📞 Call"
                                "documents" -> "📄 Document"
                                else        -> entity.lastMessage
                            }
                        } else entity.lastMessage,
                        lastMessageTime = entity.lastMessageTime,
                        createdAt = entity.createdAt,
                        serviceType = entity.serviceType,
                        lastReadAt = entity.lastReadAt,
                        callType = entity.callType,
                        callOutcome = entity.callOutcome
                    )
                }
            }
            .distinctUntilChanged()

    fun getMessagesFlow(chatId: String): Flow<List<ChatMessage>> =
        chatDao.getMessages(chatId, authTokenStore.getUid() ?: "")
            .map { entities -> entities.map { it.toChatMessage() } }
            .distinctUntilChanged()

}
