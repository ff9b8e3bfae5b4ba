package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.model.ChatPinRequest
import com.solrodor.app.data.model.ChatPinResponse
import com.solrodor.app.data.model.ChatSearchResponse
import com.solrodor.app.data.model.ChatSeenRequest
import com.solrodor.app.data.model.ChatTypingRequest
import com.solrodor.app.data.model.ChatUnpinRequest
import com.solrodor.app.data.model.SuccessResponse
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val authTokenStore: AuthTokenStore
) {

    // ─── Typing indicators ──────────────────────────────────────────────────

    suspend fun sendTyping(chatId: String): ApiResult<SuccessResponse> =
        safeApiCall { api.sendTyping(ChatTypingRequest(chatId)) }

    /**
     * Only the isTyping flag of the response is returned.
     */
    suspend fun getTypingStatus(chatId: String, otherUid: String): ApiResult<Boolean> =
        safeApiCall { api.getTypingStatus(chatId, otherUid).isTyping }

    // ─── Read receipts ──────────────────────────────────────────────────────

    suspend fun markSeen(chatId: String): ApiResult<SuccessResponse> = withContext(Dispatchers.IO) {
        val uid = authTokenStore.getUid() ?: ""
        // The unread count is cleared before the request and stays cleared even if the request
        // returns an error.
        chatDao.clearUnreadCount(chatId, uid)
        safeApiCall { api.markSeen(ChatSeenRequest(chatId)) }
    }

    // ─── Chat actions ───────────────────────────────────────────────────────

    suspend fun searchChats(query: String): ApiResult<ChatSearchResponse> = safeApiCall { api.searchChats(query) }

    // Updates the local pin state first and reverts it if the server call fails.
    suspend fun pinChat(chatId: String, pin: Boolean): ApiResult<ChatPinResponse> {
        val uid = authTokenStore.getUid() ?: ""
        chatDao.updatePinStatus(chatId, uid, pin)
        val result = safeApiCall { api.pinChat(ChatPinRequest(chatId, pin)) }
        // Rollback writes the opposite of the requested value rather than the earlier stored
        // value. Only ApiResult.Error triggers it; any other result keeps the local change.
        if (result is ApiResult.Error) chatDao.updatePinStatus(chatId, uid, !pin)
        return result
    }

    suspend fun unpinChat(chatId: String): ApiResult<SuccessResponse> {
        val uid = authTokenStore.getUid() ?: ""
        chatDao.updatePinStatus(chatId, uid, false)
        val result = safeApiCall { api.unpinChat(ChatUnpinRequest(chatId)) }
        // On error the row is set back to pinned, whatever it held before this call.
        if (result is ApiResult.Error) chatDao.updatePinStatus(chatId, uid, true)
        return result
    }
}
