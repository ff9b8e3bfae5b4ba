/*
 * Carries a success flag along with the call id, room name, token and url.
 */
package com.solrodor.app.data.model

data class CallStartResponse(
    val success: Boolean,
    val callId: String,
    val roomName: String,
    val token: String,
    val url: String
)
