/*
 * Groups a call's id, chat, caller, CallType and room name as one immutable value.
 */
package com.solrodor.app.data.model

data class CallEvent(
    val callId: String,
    val chatId: String,
    val callerId: String,
    val callType: CallType,
    val roomName: String
)
