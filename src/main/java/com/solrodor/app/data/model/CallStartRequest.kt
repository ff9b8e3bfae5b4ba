/*
 * Holds a chat id, receiver id and call type, with the type as a plain String.
 */
package com.solrodor.app.data.model

data class CallStartRequest(
    val chatId: String,
    val receiverId: String,
    val callType: String
)
