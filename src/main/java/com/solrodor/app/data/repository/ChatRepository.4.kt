package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.ChatSendResponse
import com.solrodor.app.data.model.PhotoUploadResponse
import com.solrodor.app.data.model.SuccessResponse
import com.solrodor.app.data.model.VoiceHeardRequest
import com.solrodor.app.data.model.VoiceSendRequest
import com.solrodor.app.data.model.VoiceUploadResponse
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import com.solrodor.app.network.ChatConnectionManager
import com.solrodor.app.network.ChatWebSocketClient
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharedFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val chatWebSocketClient: ChatWebSocketClient,
    private val chatConnectionManager: ChatConnectionManager,
    private val authTokenStore: AuthTokenStore
) {
    /**
     * Every collector shares the client's single event stream.
     */
    val wsEvents: SharedFlow<WsFrame> = chatWebSocketClient.events
    var activeChatId: String? = null

    // ── WebSocket ─────────────────────────────────────────────────

    fun connectToChat(chatId: String) {
        activeChatId = chatId
        chatConnectionManager.setTargetChat(chatId)

        // The uid is read once before launching so all three steps use the same value.
        val myUid = authTokenStore.getUid() ?: ""
        // Clearing, syncing and marking seen run in this order on one IO coroutine not tied to the
        // caller, so they keep running after the chat screen goes away.
        CoroutineScope(Dispatchers.IO).launch {
            chatDao.clearUnreadCount(chatId, myUid)
            syncChatOnOpen(chatId)
            markSeen(chatId)
        }
    }

    fun disconnectFromChat() {
        activeChatId = null
        chatConnectionManager.setTargetChat(null)
    }

    fun sendWsMessage(text: String) { chatWebSocketClient.sendMessage(text) }
    fun sendWsPhoto(mediaPublicId: String, mediaUrl: String? = null) { chatWebSocketClient.sendPhoto(mediaPublicId, mediaUrl) }
    fun sendWsVoice(mediaPublicId: String, durationSec: Int, mediaUrl: String? = null) { chatWebSocketClient.sendVoice(mediaPublicId, durationSec, mediaUrl) }
    fun sendWsTyping(isTyping: Boolean) { chatWebSocketClient.sendTyping(isTyping) }

    // ── Voice ────────────────────────────────────────────────────

    suspend fun uploadVoice(file: File, mimeType: String): ApiResult<VoiceUploadResponse> =
        withContext(Dispatchers.IO) {
            // If mimeType does not parse, the media type is null and the part is sent without a
            // content type.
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
        val myUid = authTokenStore.getUid() ?: ""
        val result = safeApiCall {
            api.sendVoiceMessage(VoiceSendRequest(chatId, publicId, secureUrl, durationSec))
        }
        when (result) {
            is ApiResult.Success -> {
                // A successful send shows the chat is writable again, reversing an earlier close.
                markChatOpen(chatId)
                // The sent message and the list preview are written from the server's reply, so
                // the message shows locally as soon as the send succeeds.
                chatDao.insertMessages(listOf(toEntity(result.data.message, myUid)))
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
        // The result is returned unchanged, so callers still see the error after the chat is
        // marked closed.
        return result
    }

    suspend fun markVoiceHeard(messageId: String): ApiResult<SuccessResponse> =
        safeApiCall { api.markVoiceHeard(VoiceHeardRequest(messageId)) }

    // ── Photo upload ─────────────────────────────────────────────

    suspend fun uploadPhoto(file: File): ApiResult<PhotoUploadResponse> =
        withContext(Dispatchers.IO) {
            // The type is always declared as JPEG, whatever format the file holds.
            val body = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", file.name, body)
            safeApiCall { api.uploadPhoto(part) }
        }

}
