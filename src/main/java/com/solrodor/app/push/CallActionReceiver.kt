/*
 * Turns an Accept or Decline tap on the call notification into a CallSignalingManager call. Intent
 * extras are read into a CallEvent, and the manager is fetched through CallSignalingEntryPoint
 * because this receiver is not injected by Hilt. The intent action then picks accept or decline.
 */
package com.solrodor.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solrodor.app.data.model.CallEvent
import com.solrodor.app.data.model.CallType
import dagger.hilt.EntryPoints

/**
 * Handles Accept/Decline action taps from the call notification.
 *
 * - Decline: decline the call
 * - Accept: accept the call with the caller's display details
 */
class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // callId, chatId, callerId and roomName are required, and if any one is missing the tap is
        // dropped silently before the manager is fetched.
        val callId = intent.getStringExtra("callId") ?: return
        val chatId = intent.getStringExtra("chatId") ?: return
        val callerId = intent.getStringExtra("callerId") ?: return
        // A missing callType falls back to "voice" before fromApiValue maps it.
        val callType = CallType.fromApiValue(intent.getStringExtra("callType") ?: "voice")
        val roomName = intent.getStringExtra("roomName") ?: return
        val callerName = intent.getStringExtra("callerName") ?: "User"
        val callerAvatar = intent.getStringExtra("callerAvatar")
        val otherGoogleAvatar = intent.getStringExtra("otherGoogleAvatar")

        val event = CallEvent(
            callId = callId,
            chatId = chatId,
            callerId = callerId,
            callType = callType,
            roomName = roomName,
        )

        val entryPoint = EntryPoints.get(
            context.applicationContext,
            CallSignalingEntryPoint::class.java,
        )

        val signalingManager = entryPoint.callSignalingManager()

        // Any other action is ignored, even though the manager has already been fetched.
        when (intent.action) {
            "com.solrodor.app.CALL_ACCEPT" -> {
                signalingManager.acceptCall(event, callerName, callerAvatar, otherGoogleAvatar)
            }
            "com.solrodor.app.CALL_DECLINE" -> {
                signalingManager.declineCall(event)
            }
        }
    }
}
