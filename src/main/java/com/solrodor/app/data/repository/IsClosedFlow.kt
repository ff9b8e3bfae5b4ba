package com.solrodor.app.data.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * From ChatRepository.isClosed: observe a flow of closed chat ids and
 * emit whether [chatId] is closed.
 */
class IsClosedFlow(
    private val source: Flow<Set<String>>,
    private val chatId: String,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collection gets its own IsClosedCollector bound to [chatId], forwarding every
        // upstream set.
        source.collect(IsClosedCollector(collector, chatId))
    }
}
