package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.ChatSendResponse
import com.solrodor.app.data.model.PhotoSendRequest
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import com.solrodor.app.network.ChatWebSocketClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val authTokenStore: AuthTokenStore,
    private val chatWebSocketClient: ChatWebSocketClient
) {
    private var activeChatId: String? = null

    suspend fun sendPhotoMessage(
        chatId: String,
        publicId: String,
        secureUrl: String
    ): ApiResult<ChatSendResponse> {
        // A missing uid does not block the send, unlike markPhotoViewedLocal, which stops without
        // one.
        val myUid = authTokenStore.getUid().orEmpty()
        val result = safeApiCall { api.sendPhotoMessage(PhotoSendRequest(chatId, publicId, secureUrl)) }

        when (result) {
            is ApiResult.Success -> {
                // A successful send shows the chat is usable, so it is reopened even if an earlier
                // error closed it.
                markChatOpen(chatId)
                val message = result.data.message
                chatDao.insertMessages(listOf(message.toEntity(myUid)))
                chatDao.updateLastMessage(
                    chatId = chatId,
                    myUid = myUid,
                    preview = "📷 Photo",
                    timestamp = message.timestamp,
                    fromUid = message.fromUid,
                    messageType = "photo",
                    subject = null,
                    exchangeId = null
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

    suspend fun markPhotoViewedLocal(messageId: String) {
        val myUid = authTokenStore.getUid() ?: return
        chatDao.markMessageExpired(
            messageId = messageId,
            myUid = myUid,
            viewedAt = System.currentTimeMillis()
        )
        // Runs after the expiry write so the refreshed chat metadata sees the photo as viewed.
        refreshChatMetadataByMessageId(messageId)
    }

    private suspend fun refreshChatMetadataByMessageId(messageId: String) {
        val myUid = authTokenStore.getUid() ?: return
        // The chat is found through the stored message, so a message missing locally for this user
        // refreshes nothing.
        val message = chatDao.getMessageById(messageId, myUid) ?: return
        refreshChatMetadata(message.chatId)
    }

    /**
     * Clears in-memory chat state and the socket only. Stored messages in chatDao are left
     * untouched.
     */
    fun clearData() {
        activeChatId = null
        clearClosedChats()
        chatWebSocketClient.disconnect()
    }
}
