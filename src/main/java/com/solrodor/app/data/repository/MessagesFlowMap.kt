package com.solrodor.app.data.repository

import com.solrodor.app.data.model.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * From ChatRepository.getMessagesFlow: maps each upstream emission to a message list
 * through [MessagesFlowCollector].
 */
class MessagesFlowMap(
    private val source: Flow<Any?>,
) : Flow<List<ChatMessage>> {
    /**
     * Each collect call collects [source] anew, wrapping this downstream collector in a fresh
     * MessagesFlowCollector.
     */
    override suspend fun collect(collector: FlowCollector<List<ChatMessage>>) {
        source.collect(MessagesFlowCollector(collector))
    }
}
