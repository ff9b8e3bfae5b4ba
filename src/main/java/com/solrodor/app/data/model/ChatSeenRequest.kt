/*
 * Carries just the chat id, the only field this request holds.
 */
package com.solrodor.app.data.model

data class ChatSeenRequest(
    val chatId: String
)
