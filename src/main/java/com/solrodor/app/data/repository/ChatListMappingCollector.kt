/*
 * Adapts a collector of chat list items so it can accept lists of chat entities, mapping each
 * incoming batch element by element.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.ChatEntity
import com.solrodor.app.data.local.entities.toListItem
import com.solrodor.app.data.model.ChatListItem

import kotlinx.coroutines.flow.FlowCollector

class ChatListMappingCollector(
    private val downstream: FlowCollector<List<ChatListItem>>,
) : FlowCollector<List<ChatEntity>> {
    override suspend fun emit(value: List<ChatEntity>) {
        // Each element is converted with toListItem, so order and size of the batch are kept.
        downstream.emit(value.map { it.toListItem() })
    }
}
