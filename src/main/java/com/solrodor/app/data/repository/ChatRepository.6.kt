package com.solrodor.app.data.repository

import com.solrodor.app.data.local.dao.ChatDao
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.local.entities.toListItem
import com.solrodor.app.data.model.ChatListItem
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
    private val profileRepository: ProfileRepository
) {

    /**
     * Kept only in memory, so it starts at 0 and the first call after each process start always
     * goes to the network.
     */
    private var lastChatListFetchTime = 0L

    // Loads the chat list: serves a recent local cache when allowed, otherwise syncs
    // friends, chats and pinned state from the network and stores the merged result.
    suspend fun getChatList(forceRefresh: Boolean): ApiResult<List<ChatListItem>> {
        val currentTime = System.currentTimeMillis()
        // With no stored uid this is empty, which skips the friend sync and queries the cache
        // under an empty owner.
        val currentUid = authTokenStore.getUid() ?: ""
        
        // Skip refresh if asked for non-force refresh (60 s throttle)
        val shouldRefresh = forceRefresh || (currentTime - lastChatListFetchTime >= 60000)
        
        // A throttled call still reaches the network when the cache for this uid is empty.
        if (!shouldRefresh) {
            val localChats = chatDao.getChatListOnce(currentUid).map { it.toListItem() }
            if (localChats.isNotEmpty()) {
                return ApiResult.Success(localChats)
            }
        }
        
        // Stamped before the request, so a failed request still throttles the next 60 s whenever
        // cached rows exist.
        lastChatListFetchTime = currentTime
        return safeApiCall {
            val response = api.getChatList()
            val chats = response.chats
            
            // Record closed state from the network response
            chats.forEach { chat ->
                when (chat.closed) {
                    true -> markChatClosed(chat.chatId)
                    false -> markChatOpen(chat.chatId)
                    // An unknown closed state leaves whatever was recorded earlier untouched.
                    null -> Unit
                }
            }

            // Sync friends from network
            if (currentUid.isNotEmpty()) {
                // A friend sync failure is logged and dropped so the chat list from the network is
                // still returned.
                try {
                    val friends = profileRepository.getFriendsList()
                    friends.forEach { friend ->
                        val canonicalChatId = getCanonicalChatId(currentUid, friend.uid)
                        val otherUsername = friend.username ?: ""
                        val otherAvatar = friend.googleProfilePictureUrl ?: friend.avatarUrl
                        
                        // Ensure entry exists (empty state)
                        chatDao.insertEmptyChat(
                            chatId = canonicalChatId, 
                            uid = currentUid, 
                            otherUid = friend.uid, 
                            otherUsername = otherUsername, 
                            otherAvatarUrl = otherAvatar,
                            lastMessage = null,
                            lastMessageAt = null,
                            lastSenderId = null,
                            hasActiveMoment = friend.hasActiveMoment,
                            createdAt = 0,
                            lastMessageType = "text",
                            lastCallType = null,
                            lastCallOutcome = null
                        )
                        
                        // Update profile data
                        chatDao.updateChatProfile(
                            chatId = canonicalChatId, 
                            uid = currentUid, 
                            otherUsername = otherUsername, 
                            otherAvatarUrl = otherAvatar, 
                            hasActiveMoment = friend.hasActiveMoment
                        )

                        // Restore the last message from the local messages table if it is newer
                        val latestLocal = chatDao.getLatestMessage(canonicalChatId, currentUid)
                        if (latestLocal != null) {
                            // The DAO decides what counts as newer, so repeated syncs do not roll
                            // the preview back.
                            chatDao.updateLastMessageIfNewer(
                                chatId = canonicalChatId, 
                                uid = currentUid, 
                                lastMessage = latestLocal.text, 
                                lastMessageAt = latestLocal.timestamp, 
                                lastSenderId = latestLocal.fromUid,
                                lastMessageType = latestLocal.type ?: "text",
                                lastCallType = latestLocal.callType,
                                lastCallOutcome = latestLocal.callOutcome
                            )
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("ChatRepository", "Failed to sync friends to chats", e)
                }
            }

            // Pinning is local only: a locally pinned chat is forced to pinned, any other chat
            // keeps the network value.
            val pinned = chatDao.getPinnedChatIds(currentUid).toSet()
            val merged = chats.map { chat ->
                val withPinState = if (pinned.contains(chat.chatId)) {
                    chat.copy(pinned = true)
                } else {
                    chat
                }
                val localChat = chatDao.getChat(chat.chatId, currentUid)
                val withMomentState = if (localChat != null) {
                    withPinState.copy(hasActiveMoment = localChat.hasActiveMoment).let { updatedChat ->
                        val localTime = localChat.lastMessageAt ?: 0L
                        val networkTime = updatedChat.lastMessageAt ?: 0L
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
                // When neither source had a preview, the newest stored message is used if there is
                // one.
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
            val mergedEntities = merged.map { it.toEntity(currentUid) }
            
            // Insert new rows, then update existing ones and unhide them
            chatDao.insertChatsIgnore(mergedEntities)
            // New rows come from the ignore-insert, and existing rows are overwritten here. Every
            // chat in the response is then unhidden.
            mergedEntities.forEach { entity ->
                chatDao.updateChatPreservingHistoryEnd(
                    entity.chatId, entity.ownerUid, entity.otherUsername,
                    entity.otherAvatarUrl, entity.lastMessage, entity.lastMessageAt,
                    entity.lastSenderId, entity.unreadCount, entity.pinned,
                    entity.hasActiveMoment, entity.createdAt, entity.isHidden, entity.localDeletedAt,
                    entity.lastMessageType, entity.lastCallType, entity.lastCallOutcome
                )
                chatDao.updateHiddenStatus(entity.chatId, currentUid, false)
            }
            // Only chats in the network response are returned. Friend-only rows created above stay
            // in the database but are not in this result.
            merged
        }
    }

}
