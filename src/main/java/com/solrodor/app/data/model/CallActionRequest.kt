package com.solrodor.app.data.model

/**
 * Common body for call actions.
 */
data class CallActionRequest(
    val callId: String,
    val receiverId: String? = null
)
