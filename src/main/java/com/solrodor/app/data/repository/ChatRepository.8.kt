package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.model.CallStartRequest
import com.solrodor.app.data.model.CallStartResponse
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.model.ChatDeleteRequest
import com.solrodor.app.data.model.DeviceRegisterRequest
import com.solrodor.app.data.model.PresenceStatusResponse
import com.solrodor.app.data.model.SuccessResponse
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async

// This file is an excerpt of the ChatRepository class. It holds the chat deletion,
// presence lookup and caching, device registration and call start operations.
// Member used here but declared elsewhere in the class:
//   suspend fun <T> safeApiCall(call: suspend () -> T): ApiResult<T>
@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val authTokenStore: AuthTokenStore
) {
    private val presenceCache = ConcurrentHashMap<String, PresenceCacheEntry>()
    private val inFlightPresenceJobs = ConcurrentHashMap<String, Deferred<PresenceCacheEntry?>>()
    /**
     * SupervisorJob keeps one failed fetch from cancelling the scope and the other fetches in it.
     */
    private val repoScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Presence cache freshness window: 5 min.
    private val presenceForceRefreshThresholdMs = 5 * 60 * 1000L

    suspend fun deleteChat(chatId: String): ApiResult<SuccessResponse> {
        val result = safeApiCall { api.deleteChat(ChatDeleteRequest(chatId)) }
        // Local hide, unpin and message clearing happen only after the server confirms. An error
        // leaves local rows unchanged.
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
        if (uid.isBlank()) return ApiResult.Error("Invalid UID")
        val now = System.currentTimeMillis()
        val cached = presenceCache[uid]
        // Strict less-than means an entry exactly at the threshold is refetched. With the default
        // of 300000 ms, an entry fetched 300000 ms ago goes to the server.
        if (cached != null && (now - cached.fetchedAt) < forceRefreshIfOlderThanMs) {
            // The cache keeps one flag and one timestamp, so each fills two response fields.
            return ApiResult.Success(
                PresenceStatusResponse(
                    cached.online,
                    cached.online,
                    cached.lastActionAt,
                    cached.lastActionAt
                )
            )
        }
        // Concurrent callers for the same uid share one Deferred, so only one request runs at a
        // time per uid. The fetch runs in repoScope, so cancelling one caller does not cancel the
        // fetch the others are awaiting.
        val job = inFlightPresenceJobs.computeIfAbsent(uid) {
            repoScope.async {
                when (val result = safeApiCall { api.getPresenceStatus(uid) }) {
                    is ApiResult.Success -> {
                        // lastActionAt falls back to lastSeenAt and stays null only when both are
                        // null.
                        val entry = PresenceCacheEntry(
                            result.data.isOnline,
                            result.data.lastActionAt ?: result.data.lastSeenAt,
                            System.currentTimeMillis()
                        )
                        presenceCache[uid] = entry
                        entry
                    }
                    is ApiResult.Error -> {
                        // On failure, the entry seen by the caller that started this job gets a
                        // new fetchedAt. Later calls then serve that old value for another full
                        // window instead of retrying at once.
                        if (cached != null) {
                            presenceCache[uid] = cached.copy(fetchedAt = System.currentTimeMillis())
                        }
                        null
                    }
                }
            }
        }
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
     * The new entry is stamped now, so it is served as fresh for the whole window. Blank uids are
     * ignored.
     */
    fun updatePresenceCache(uid: String, online: Boolean, lastActionAt: Long?) {
        if (uid.isBlank()) return
        presenceCache[uid] = PresenceCacheEntry(
            online,
            lastActionAt,
            System.currentTimeMillis()
        )
    }

    suspend fun syncPresenceOnChatOpen(uid: String) {
        getPresenceStatus(
            uid = uid,
            forceRefreshIfOlderThanMs = presenceForceRefreshThresholdMs
        )
    }

    suspend fun syncPresenceOnIncomingMessage(uid: String) {
        val now = System.currentTimeMillis()
        val state = presenceCache[uid]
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
}
