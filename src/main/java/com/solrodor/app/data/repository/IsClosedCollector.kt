package com.solrodor.app.data.repository

import kotlinx.coroutines.flow.FlowCollector

/**
 * From ChatRepository.isClosed: map each Set<String> emission to `chatId in set`.
 */
class IsClosedCollector(
    private val downstream: FlowCollector<Boolean>,
    private val chatId: String,
) : FlowCollector<Set<String>> {
    override suspend fun emit(value: Set<String>) {
        // Emits once per upstream set, so unchanged membership still produces repeated equal
        // values.
        downstream.emit(value.contains(chatId))
    }
}
