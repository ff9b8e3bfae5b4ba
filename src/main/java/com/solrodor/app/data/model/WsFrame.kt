package com.solrodor.app.data.model

import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * WebSocket frame from the server, told apart by its "type" field; [parse] reads one.
 */
sealed class WsFrame {
    /** "message": a new message. */
    data class NewMessage(val payload: ChatMessage) : WsFrame()

    /** "message_update": a stored message changed. */
    data class MessageUpdate(val payload: ChatMessage) : WsFrame()

    /** "history": stored messages sent when the socket opens. */
    data class History(val messages: List<ChatMessage>) : WsFrame()

    /** "photo_expired", "voice_heard", "voice_expired": a message's media is gone. */
    data class MediaExpired(val type: String, val messageId: String) : WsFrame()

    /** "typing": [uid] started or stopped typing in [chatId]. */
    data class TypingIndicator(val chatId: String?, val uid: String?, val isTyping: Boolean) : WsFrame()

    /** "request_status": the message request of [chatId] changed state. */
    data class RequestStatus(val status: FirestoreStatus, val chatId: String?) : WsFrame()

    /** "token_update": a payment in [TokenPayload.chatId] changed the balance. */
    data class TokenUpdate(val payload: TokenPayload) : WsFrame()

    /** "token_balance": the wallet balance changed. */
    data class TokenBalance(val payload: TokenPayload) : WsFrame()

    /** "message_action_updated": the paid action of a message was settled. */
    data class MessageActionUpdated(val payload: ChatMessage) : WsFrame()

    object Ping : WsFrame()

    object Pong : WsFrame()

    /** "session_warmed": the server has the chat session of [TokenPayload.chatId] ready. */
    data class SessionWarmed(val payload: TokenPayload) : WsFrame()

    data class Error(val code: String, val message: String) : WsFrame()

    /** "message_status": [messageId] was heard by the other user. */
    data class MessageStatusUpdate(val messageId: String) : WsFrame()

    /** "read": the other user read the chat. */
    data class MessageReadUpdate(val chatId: String?) : WsFrame()

    /** "call": a call of [chatId] changed state. */
    data class CallEvent(val state: CallStateEvent, val chatId: String?) : WsFrame()

    data class Unknown(val type: String) : WsFrame()

    /** Balance in thousandths of a USDT after a payment, with the chat it belongs to. */
    data class TokenPayload(val chatId: String? = null, val newBalanceMilli: Long? = null)

    companion object {
        fun parse(gson: Gson, text: String): WsFrame {
            val o = gson.fromJson(text, JsonObject::class.java)
            val type = o.get("type")?.asString ?: ""
            fun str(key: String) = o.get(key)?.takeIf { !it.isJsonNull }?.asString
            fun message(key: String) = gson.fromJson(o.get(key), ChatMessage::class.java)
            fun payload() = gson.fromJson(o.get("payload") ?: o, TokenPayload::class.java)
            return when (type) {
                "message" -> NewMessage(message("message"))
                "message_update" -> MessageUpdate(message("message"))
                "history" -> History(gson.fromJson(o.get("messages"), Array<ChatMessage>::class.java)?.toList() ?: emptyList())
                "photo_expired", "voice_heard", "voice_expired" -> MediaExpired(type, str("messageId") ?: "")
                "typing" -> TypingIndicator(str("chatId"), str("uid"), o.get("isTyping")?.asBoolean == true)
                "request_status" -> RequestStatus(FirestoreStatus.valueOf(str("status") ?: ""), str("chatId"))
                "token_update" -> TokenUpdate(payload())
                "token_balance" -> TokenBalance(payload())
                "message_action_updated" -> MessageActionUpdated(message("message"))
                "ping" -> Ping
                "pong" -> Pong
                "session_warmed" -> SessionWarmed(payload())
                "error" -> Error(str("code") ?: "", str("message") ?: "")
                "message_status" -> MessageStatusUpdate(str("messageId") ?: "")
                "read" -> MessageReadUpdate(str("chatId"))
                "call" -> CallEvent(CallStateEvent.valueOf(str("state") ?: ""), str("chatId"))
                else -> Unknown(type)
            }
        }
    }
}
