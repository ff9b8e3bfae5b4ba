/*
 * Bundles a room name, call id, CallType, token and url into one value.
 */
package com.solrodor.app.data.model

data class CallLaunchEvent(
    val roomName: String,
    val callId: String,
    val callType: CallType,
    val token: String,
    val url: String
)
