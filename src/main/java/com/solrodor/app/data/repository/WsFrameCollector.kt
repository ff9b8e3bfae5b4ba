/*
 * Applies websocket frames to the local chat database for the signed-in user and notifies the
 * event bus. A new message is stored and a placeholder chat row is inserted. The chat preview is
 * then refreshed through one of two DAO calls, chosen by whether the chat is the active one.
 * History batches are stored and their chat metadata synced once. Media expiry marks a message
 * expired and re-notifies its chat. Each handled frame type stops without changes when no uid is
 * available.
 */
package com.solrodor.app.data.repository

import android.util.Log

import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.push.ChatEvent

import kotlinx.coroutines.flow.FlowCollector

internal class WsFrameCollector(private val repo: ChatRepository) : FlowCollector<WsFrame> {
    override suspend fun emit(frame: WsFrame) {
        when (frame) {
            is WsFrame.NewMessage -> {
        val uid = repo.authTokenStore.getUid() ?: return
        val msg = frame.payload
        Log.i("ChatRepository", "WS Message received: ${msg.id} for ${msg.chatId}. Active: ${repo.activeChatId}")
        repo.chatDao.insertMessages(listOf(msg.toEntity(ownerUid = uid)))

        // The peer uid is left empty when the current user sent the message; otherwise the sender
        // is the peer.
        val peerUid = if (msg.fromUid != uid) msg.fromUid else ""
        // A message without a type is previewed as text.
        val previewType = msg.type ?: "text"
        // Inserts a chat row with blank peer details and no last message, using the message time
        // as creation time.
        repo.chatDao.insertEmptyChat(
            chatId = msg.chatId,
            ownerUid = uid,
            otherUid = peerUid,
            otherUsername = "",
            otherAvatarUrl = null,
            lastMessage = null,
            lastMessageAt = null,
            lastSenderId = null,
            hasActiveMoment = false,
            createdAt = msg.timestamp,
            type = previewType,
            callType = msg.callType,
            outcome = msg.callOutcome,
        )

        // The open chat goes through updateLastMessage, while every other chat goes through
        // updateChatMetadata, both with the same arguments.
        if (msg.chatId != repo.activeChatId) {
            Log.d("ChatRepository", "Updating metadata (background) for ${msg.chatId}")
            repo.chatDao.updateChatMetadata(
                chatId = msg.chatId,
                ownerUid = uid,
                text = msg.text,
                timestamp = msg.timestamp,
                senderId = msg.fromUid,
                type = previewType,
                callType = msg.callType,
                outcome = msg.callOutcome,
            )
        } else {
            Log.d("ChatRepository", "Updating metadata (active) for ${msg.chatId}")
            repo.chatDao.updateLastMessage(
                chatId = msg.chatId,
                ownerUid = uid,
                text = msg.text,
                timestamp = msg.timestamp,
                senderId = msg.fromUid,
                type = previewType,
                callType = msg.callType,
                outcome = msg.callOutcome,
            )
        }

        // Emit chat update event
        Log.d("ChatRepository", "Emitting NewMessage event for ${msg.chatId}")
        repo.eventBus.tryEmit(ChatEvent.NewMessage(msg.chatId))
    }
    is WsFrame.History -> {
        val uid = repo.authTokenStore.getUid() ?: return
        frame.messages.let { msgs ->
            repo.chatDao.insertMessages(msgs.map { it.toEntity(ownerUid = uid) })
            // Sync chat metadata once for the whole batch
            if (msgs.isNotEmpty()) {
                // The chat id comes from the first message, and the full list is passed for the
                // metadata sync.
                repo.syncChatMetadataFromMessages(msgs.first().chatId, msgs)
            }
        }
    }
    is WsFrame.MediaExpired -> if (frame.type == "photo_expired") {
        val messageId = frame.messageId
        val uid = repo.authTokenStore.getUid() ?: return
        // The current wall-clock time is recorded as the expiry moment.
        repo.chatDao.markMessageExpired(messageId, uid, System.currentTimeMillis())
        // The chat is re-notified only if the message can be read back for this uid after marking.
        repo.chatDao.getMessageById(messageId, uid)?.let { msg ->
            repo.eventBus.tryEmit(ChatEvent.NewMessage(msg.chatId))
        }
    } else {
        val messageId = frame.messageId
        val uid = repo.authTokenStore.getUid() ?: return
        repo.chatDao.markMessageExpired(messageId, uid, System.currentTimeMillis())
        repo.chatDao.getMessageById(messageId, uid)?.let { msg ->
            repo.eventBus.tryEmit(ChatEvent.NewMessage(msg.chatId))
        }
    }
            else -> {}
        }
    }
}
