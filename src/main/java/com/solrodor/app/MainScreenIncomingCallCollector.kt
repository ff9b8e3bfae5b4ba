/*
 * Turns incoming-call chat events into a launch of IncomingCallActivity, copying the call's
 * details into intent extras; every other chat event is ignored.
 */
package com.solrodor.app

import android.content.Context
import android.content.Intent

import com.solrodor.app.push.ChatEvent
import com.solrodor.app.ui.chat.IncomingCallActivity

import kotlinx.coroutines.flow.FlowCollector

internal class MainScreenIncomingCallCollector(
    private val context: Context
) : FlowCollector<ChatEvent> {
    override suspend fun emit(value: ChatEvent) {
        if (value is ChatEvent.IncomingCall) {
            val intent = Intent(context, IncomingCallActivity::class.java).apply {
                // NEW_TASK is required when starting an activity from a Context that is not an
                // Activity; SINGLE_TOP reuses an instance already on top instead of stacking a
                // second one.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("callId", value.callEvent.callId)
                putExtra("chatId", value.callEvent.chatId)
                putExtra("callerId", value.callEvent.callerId)
                // The call type is stored as the value returned by toApiValue, not as the callType
                // object itself.
                putExtra("callType", value.callEvent.callType.toApiValue())
                putExtra("roomName", value.callEvent.roomName)
                putExtra("callerName", value.callerName)
                putExtra("callerAvatar", value.callerAvatar)
                putExtra("otherGoogleAvatar", value.callerGoogleAvatar)
            }
            context.startActivity(intent)
        }
    }
}
