package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.ChatCreateRequest
import com.solrodor.app.data.model.ChatCreateResponse
import com.solrodor.app.data.model.ChatMessage
import com.solrodor.app.data.model.ChatSendRequest
import com.solrodor.app.data.model.ChatSendResponse
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.remote.ApiResult
import com.solrodor.app.data.remote.ChatApiService
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatRepository @Inject constructor(
    private val api: ChatApiService,
    private val chatDao: ChatDao,
    private val authTokenStore: AuthTokenStore,
    private val profileRepository: ProfileRepository,
    private val walletRepository: WalletRepository
) {

    suspend fun createChat(
        otherUid: String,
        otherUsername: String = "",
        otherAvatarUrl: String? = null,
        priceUSDT: Double = 1.0
    ): ApiResult<ChatCreateResponse> {
        // Price is kept in thousandths of a USDT, so 1.0 becomes 1000 and 0.0004 rounds to 0.
        val priceMilli = Math.round(priceUSDT * 1000.0)
        // A price that rounds to zero or below deducts nothing, and opt stays null.
        val opt = if (priceMilli > 0L) walletRepository.updateBalanceOptimistically(priceMilli) else null
        // A reply with success false still comes back as a successful ApiResult, so this flag
        // records whether the server actually confirmed the chat.
        var success = false
        val result = safeApiCall {
            val resp = api.createChat(ChatCreateRequest(otherUid))
            if (resp.success) {
                success = true
                // The server's balance replaces the optimistic value only when the chat was
                // created.
                walletRepository.applyServerBalance(resp.newBalanceMilli)
                // With no stored uid the chat row is written with an empty owner.
                val myUid = authTokenStore.getUid().orEmpty()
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
            walletRepository.restoreBalance(opt)
        }
        return result
    }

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
        // A 403 or a NOT_FRIENDS error closes the chat. Any other error leaves its open or closed
        // state unchanged.
        val code = (result as? ApiResult.Error)?.code
        if (code == 403 || (result as? ApiResult.Error)?.apiError?.code == "NOT_FRIENDS") {
            markChatClosed(chatId)
        } else if (result is ApiResult.Success) {
            markChatOpen(chatId)
        }
        return result
    }

    suspend fun getMessages(chatId: String, before: Long? = null): ApiResult<List<ChatMessage>> {
        return safeApiCall {
            val resp = api.getMessages(chatId, before)
            val messages = resp.messages
            val myUid = authTokenStore.getUid().orEmpty()
            // With no messages there is no sample to build the chat row from, so the row is
            // written only when the page is non-empty.
            if (messages.isNotEmpty()) {
                val sample = messages.first()
                // The other party is taken from the first message. If that message is mine, the
                // other uid is stored as empty.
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

}
