/*
 * Wraps a single mark-seen request: invoking it sends the chat id through the repository's api and
 * returns the server's success response.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.model.ChatSeenRequest
import com.solrodor.app.data.model.SuccessResponse

/**
 * From ChatRepository.markSeen's `api.markSeen(ChatSeenRequest(chatId))` call.
 */
internal class MarkSeenCall(private val repository: ChatRepository, private val chatId: String) {
    suspend operator fun invoke(): SuccessResponse {
        return repository.api.markSeen(ChatSeenRequest(chatId))
    }
}
