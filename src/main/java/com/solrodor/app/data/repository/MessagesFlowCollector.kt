/*
 * Adapts an untyped flow collector: each emitted value is cast to a list of MessageEntity, mapped
 * in order with toChatMessage, and passed on downstream.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.MessageEntity
import com.solrodor.app.data.local.entities.toChatMessage
import com.solrodor.app.data.model.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each list of stored messages to chat messages for [MessagesFlowMap].
 */
class MessagesFlowCollector(
    private val downstream: FlowCollector<List<ChatMessage>>,
) : FlowCollector<Any?> {
    /**
     * A value that is not a List fails the cast at once; a list with other elements fails only
     * when an element is mapped.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        downstream.emit((value as List<MessageEntity>).map { it.toChatMessage() })
    }
}
