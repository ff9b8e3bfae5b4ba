/*
 * Adapts a collector of chat messages to receive message entity lists, converting every element
 * with toDto and forwarding the whole list.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.MessageEntity
import com.solrodor.app.data.local.entities.toDto
import com.solrodor.app.data.model.ChatMessage

import kotlinx.coroutines.flow.FlowCollector

class MessageMappingCollector(
    private val downstream: FlowCollector<List<ChatMessage>>,
) : FlowCollector<List<MessageEntity>> {
    override suspend fun emit(value: List<MessageEntity>) {
        downstream.emit(value.map { it.toDto() })
    }
}
