/*
 * Presents a flow of chat entity lists as a flow of chat list items. Collection is delegated to
 * the source through ChatListMappingCollector.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.ChatEntity
import com.solrodor.app.data.model.ChatListItem

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MappedChatListFlow(
    private val source: Flow<List<ChatEntity>>,
) : Flow<List<ChatListItem>> {
    override suspend fun collect(collector: FlowCollector<List<ChatListItem>>) {
        // Each call collects the source anew and maps every list it emits before the caller sees
        // it.
        source.collect(ChatListMappingCollector(collector))
    }
}
