package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.model.CallActionRequest
import com.solrodor.app.data.model.CallAnswerRequest
import com.solrodor.app.data.model.CallAnswerResponse
import com.solrodor.app.data.model.CallCardListResponse
import com.solrodor.app.data.model.CallCardPurchaseRequest
import com.solrodor.app.data.model.CallCardPurchaseResponse
import com.solrodor.app.data.model.CallEligibilityResponse
import com.solrodor.app.data.model.CallStatusResponse
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.data.model.SuccessResponse
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import retrofit2.HttpException

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val authTokenStore: AuthTokenStore,
    private val walletRepository: WalletRepository,
) {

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
        // The price is deducted locally before the request, in milli-units rounded to nearest (5.0
        // USDT becomes 5000; 2.3456 becomes 2346). With a zero or negative price nothing is
        // deducted and the previous balance stays null.
        val previousBalance = if (priceMilli > 0L) {
            walletRepository.updateBalanceOptimistically(priceMilli)
        } else {
            null
        }

        val result = safeApiCall {
            api.purchaseCallCard(CallCardPurchaseRequest(cardTypeId))
        }

        // Both the call and the response's own success flag must succeed. Otherwise the earlier
        // balance is put back, including after an HTTP error, network error or exception.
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
        val uid = authTokenStore.getUid().orEmpty()
        // With no stored message for this chat and owner, the metadata is left as it is.
        val latest = chatDao.getLatestMessage(chatId, uid) ?: return
        chatDao.updateLastMessageIfNewer(
            chatId = chatId,
            ownerUid = uid,
            text = latest.text,
            timestamp = latest.timestamp,
            fromUid = latest.fromUid,
            type = latest.type ?: "text",
            callType = latest.callType,
            callOutcome = latest.callOutcome
        )
    }

    private suspend fun syncChatMetadataFromMessages(
        chatId: String,
        messages: List<ChatMessage>,
    ) {
        if (messages.isEmpty()) return
        // On equal timestamps, the earliest of them in the list is used.
        val latestMessage = messages.maxByOrNull { it.timestamp } ?: return
        android.util.Log.d("ChatRepository", "Syncing metadata for $chatId from ${messages.size} messages. Latest: ${latestMessage.text}")
        val uid = authTokenStore.getUid().orEmpty()
        chatDao.updateLastMessageIfNewer(
            chatId = chatId,
            ownerUid = uid,
            text = latestMessage.text,
            timestamp = latestMessage.timestamp,
            fromUid = latestMessage.fromUid,
            type = latestMessage.type ?: "text",
            callType = latestMessage.callType,
            callOutcome = latestMessage.callOutcome
        )
    }

    /**
     * Computes the canonical chat ID from two UIDs.
     * Always sorts UIDs alphabetically and joins with "_".
     */
    fun getCanonicalChatId(uid1: String, uid2: String): String {
        // Sorting makes the ID independent of argument order: ("bob", "al") and ("al", "bob") both
        // give "chat_al_bob". The comparison is by String.compareTo, so it is case-sensitive and
        // uppercase sorts before lowercase.
        val (first, second) = listOf(uid1, uid2).sorted()
        return "chat_${first}_$second"
    }

    /**
     * Safe API call wrapper that catches exceptions and maps HTTP errors.
     */
    private suspend fun <T> safeApiCall(
        apiCall: suspend () -> T,
    ): ApiResult<T> = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {

        // Every call runs on Dispatchers.IO, so callers may invoke these methods from the main
        // thread.
        try {
            val response = apiCall()
            ApiResult.Success(response)
        } catch (e: HttpException) {
            val errorBody = e.response()?.errorBody()?.string()
            val message = parseErrorMessage(errorBody, e.code())
            ApiResult.Error(message, e.code())
        } catch (e: CancellationException) {
            throw e // Keep cancellation semantics
        } catch (e: java.io.IOException) {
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
        // A null or blank body gives only the status code, for example "Request failed with status
        // 503".
        if (errorBody.isNullOrBlank()) return "Request failed with status $code"
        
        return try {
            val json = JSONObject(errorBody)
            // A missing "error" key yields null and falls through to a top-level "message". A body
            // that is not JSON is caught below and reported by status code.
            when (val error = json.opt("error")) {
                is String -> error
                is JSONObject -> error.optString("message", "Server error")
                else -> json.optString("message", "Request failed")
            }
        } catch (e: Exception) {
            "Request failed with status $code"
        }
    }

    companion object
}
