/*
 * Chat-creation outcome: success flag, chat id and an optional, null-defaulting balance.
 */
package com.solrodor.app.data.model

data class ChatCreateResponse(
    val success: Boolean,
    val chatId: String,
    val newBalanceMilli: Long? = null,
)
