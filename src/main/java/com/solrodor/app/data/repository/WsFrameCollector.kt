package com.solrodor.app.data.repository

import android.util.Log

import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.model.WsFrame
import com.solrodor.app.push.ChatEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles incoming socket frames by their type. Frames of any other type are ignored.
 */
internal class WsFrameCollector(private val repo: ChatRepository) : FlowCollector<WsFrame> {
    override suspend fun emit(frame: WsFrame) {
        when (frame.type) {
            "message" -> {
        // With no stored uid the frame is dropped, since each row is keyed by the current user.
        val uid = repo.authTokenStore.getUid() ?: return
        val msg = frame.message ?: return
        Log.i("ChatRepository", "WS Message received: ${msg.id} for ${msg.chatId}. Active: ${repo.activeChatId}")
        repo.chatDao.insertMessages(listOf(msg.toEntity(uid = uid)))

        // Own messages leave peerUid empty, so the sender is recorded as a peer only when it is
        // someone else.
        val peerUid = if (msg.fromUid != uid) msg.fromUid else ""
        // A message without a type is previewed as plain text.
        val previewType = msg.type ?: "text"
        repo.chatDao.insertEmptyChat(
            chatId = msg.chatId,
            currentUid = uid,
            peerUid = peerUid,
            peerUsername = "",
            peerDisplayName = null,
            peerEmoji = null,
            peerColor = null,
            peerAvatarData = null,
            peerVerified = false,
            lastMessageTime = msg.timestamp,
            messageType = previewType,
            callType = msg.callType,
            callOutcome = msg.callOutcome,
        )

        // An open chat goes through updateLastMessage and any other chat through
        // updateChatMetadata.
        if (msg.chatId != repo.activeChatId) {
            Log.d("ChatRepository", "Updating metadata (background) for ${msg.chatId}")
            repo.chatDao.updateChatMetadata(
                chatId = msg.chatId,
                currentUid = uid,
                text = msg.text,
                ts = msg.timestamp,
                fromUid = msg.fromUid,
                messageType = previewType,
                callType = msg.callType,
                callOutcome = msg.callOutcome,
            )
        } else {
            Log.d("ChatRepository", "Updating metadata (active) for ${msg.chatId}")
            repo.chatDao.updateLastMessage(
                chatId = msg.chatId,
                currentUid = uid,
                text = msg.text,
                ts = msg.timestamp,
                fromUid = msg.fromUid,
                messageType = previewType,
                callType = msg.callType,
                callOutcome = msg.callOutcome,
            )
        }

        // Emit chat update event
        Log.d("ChatRepository", "Emitting NewMessage event for ${msg.chatId}")
        // tryEmit does not suspend, and its result is ignored.
        repo.eventBus.tryEmit(ChatEvent.NewMessage(msg.chatId))
    }
    "history" -> {
        val uid = repo.authTokenStore.getUid() ?: return
        frame.messages?.let { msgs ->
            repo.chatDao.insertMessages(msgs.map { it.toEntity(uid = uid) })
            // Sync chat metadata once for the whole batch
            if (msgs.isNotEmpty()) {
                // The whole batch is synced under the first message's chatId. An empty batch
                // stores nothing and skips the sync.
                repo.syncChatMetadataFromMessages(msgs.first().chatId, msgs)
            }
        }
    }
    "photo_expired" -> {
        val messageId = frame.messageId ?: return
        val uid = repo.authTokenStore.getUid() ?: return
        repo.chatDao.markMessageExpired(messageId, uid, System.currentTimeMillis())
        // The message is read back only to find its chat. If it is missing, no event is sent.
        repo.chatDao.getMessageById(messageId, uid)?.let { msg ->
            repo.eventBus.tryEmit(ChatEvent.NewMessage(msg.chatId))
        }
    }
    "voice_heard", "voice_expired" -> {
        // A heard voice message is expired the same way as a timed-out one.
        val messageId = frame.messageId ?: return
        val uid = repo.authTokenStore.getUid() ?: return
        repo.chatDao.markMessageExpired(messageId, uid, System.currentTimeMillis())
        repo.chatDao.getMessageById(messageId, uid)?.let { msg ->
            repo.eventBus.tryEmit(ChatEvent.NewMessage(msg.chatId))
        }
    }
        }
    }
}
