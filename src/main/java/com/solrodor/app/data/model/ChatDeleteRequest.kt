/*
 * Request payload identifying, by id, the chat to delete.
 */
package com.solrodor.app.data.model

data class ChatDeleteRequest(
    val chatId: String
)
