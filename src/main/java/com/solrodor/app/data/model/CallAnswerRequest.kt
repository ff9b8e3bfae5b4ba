/*
 * Pairs a call identifier with the caller identifier when answering a call.
 */
package com.solrodor.app.data.model

data class CallAnswerRequest(
    val callId: String,
    val callerId: String
)
