/*
 * Request payload naming the other user's uid for opening a chat.
 */
package com.solrodor.app.data.model

data class ChatCreateRequest(
    val otherUid: String
)
