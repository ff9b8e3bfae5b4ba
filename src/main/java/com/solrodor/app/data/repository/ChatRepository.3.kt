package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ChatApiService
import com.solrodor.app.network.ChatWebSocketClient
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val chatWebSocketClient: ChatWebSocketClient,
    private val authTokenStore: AuthTokenStore
) {
    /**
     * Kept in memory only, so every chat syncs once again after a process restart.
     */
    private val syncedChatSessions = ConcurrentHashMap<String, Boolean>()

    /**
     * Synchronize the chat history when a user opens a chat.
     * Fetches messages since the latest locally stored message, page by page,
     * and stores them together with the chat's metadata.
     */
    suspend fun syncChatOnOpen(chatId: String) {
        val myUid = authTokenStore.getUid() ?: return
        val isSyncedThisSession = syncedChatSessions[chatId] == true
        val isWsConnected = chatWebSocketClient.connectionState.value is ChatWebSocketClient.ConnectionState.Connected

        // The HTTP sync is skipped only when this session already synced the chat and the socket
        // is still connected. After a disconnect, messages missed while offline are fetched again.
        if (isSyncedThisSession && isWsConnected) {
            android.util.Log.d("ChatRepository", "Chat $chatId already synced this session and WS connected. Skipping HTTP sync.")
            return
        }

        try {
            var since = chatDao.getLatestMessage(chatId, myUid)?.timestamp
            var keepFetching = true

            while (keepFetching) {
                val response = api.getMessages(chatId = chatId, since = since)
                val messages = response.messages

                // A null closed value leaves the stored state unchanged.
                if (response.closed == true) markChatClosed(chatId)
                else if (response.closed == false) markChatOpen(chatId)

                if (messages.isNotEmpty()) {
                    val firstMsg = messages.first()
                    // When the first message is our own, it does not reveal the partner, so the
                    // partner UID is left empty.
                    val partnerUid = if (firstMsg.fromUid == myUid) "" else firstMsg.fromUid
                    
                    val firstMsgType = firstMsg.type ?: "text"
                    chatDao.insertEmptyChat(
                        chatId = chatId,
                        ownerUid = myUid,
                        partnerUid = partnerUid,
                        partnerName = "",
                        partnerAvatarUrl = null,
                        partnerRealPhotoUrl = null,
                        partnerPhotoId = null,
                        chatExpiresAt = null,
                        closed = false,
                        initialTimestamp = firstMsg.timestamp,
                        initialType = firstMsgType,
                        initialCallType = firstMsg.callType,
                        initialCallOutcome = firstMsg.callOutcome
                    )
                    chatDao.insertMessages(messages.map { it.toEntity(myUid) })
                    syncChatMetadataFromMessages(chatId, messages)

                    keepFetching = (response.hasMore == true)
                    if (keepFetching) {
                        // The next page is requested from the timestamp of the last message in
                        // this page.
                        since = messages.last().timestamp
                    }
                } else {
                    keepFetching = false
                }
            }

            // This is set only after every page is stored. A thrown error skips it, so the next
            // open retries the sync.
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
        if (chatDao.isHistoryEndReached(chatId, myUid) == true) {
            android.util.Log.d("ChatRepository", "History end already reached for chat $chatId. Skipping load more.")
            return
        }

        // With no stored message there is no timestamp to page back from.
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
                chatDao.insertMessages(messages.map { it.toEntity(myUid) })
            }

            // A page shorter than 50 is taken as the end of history. The flag then stops further
            // requests at the check above.
            val fetchLimit = 50
            if (messages.size < fetchLimit) {
                chatDao.updateHistoryEndReached(chatId, myUid, true)
            }
        } catch (e: Exception) {
            android.util.Log.e("ChatRepository", "Failed to load older messages: ${e.message}", e)
        }
    }

}
