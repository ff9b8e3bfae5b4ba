package com.solrodor.app.push

/**
 * Chat and call events emitted onto [ChatEventBus].
 */
sealed class ChatEvent {
    /** An incoming call with optional caller details. */
    data class IncomingCall(
        val callEvent: com.solrodor.app.data.model.CallEvent,
        val callerName: String? = null,
        val callerAvatar: String? = null,
        val callerGoogleAvatar: String? = null,
    ) : ChatEvent()

    /** The call was cancelled. */
    data class CallCancelled(val callId: String) : ChatEvent()

    /** The call was ended. */
    data class CallEnded(val callId: String) : ChatEvent()

    /** The call was answered. */
    data class CallAnswered(val callId: String) : ChatEvent()

    /** A new chat message was received in [chatId]. */
    data class NewMessage(val chatId: String) : ChatEvent()

    /** Call credit is running low; [secondsLeft] seconds remain. */
    data class LowCreditWarning(val callId: String, val secondsLeft: Int) : ChatEvent()

    /** The other user of [chatId] started or stopped typing. */
    data class TypingStatus(val chatId: String, val isTyping: Boolean) : ChatEvent()

    /** The other user read [chatId]. */
    data class ChatReadStatus(val chatId: String) : ChatEvent()

    /** A call of [chatId] changed to [status] (RINGING, ACTIVE, ENDED …). */
    data class CallEvent(val chatId: String?, val status: String) : ChatEvent()
}
