package com.solrodor.app.push

import com.solrodor.app.data.model.CallEvent

/**
 * Chat and call events emitted onto [ChatEventBus].
 */
sealed class ChatEvent {
    /** An incoming call with optional caller details. */
    data class IncomingCall(
        val callEvent: CallEvent,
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
}
