package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ProfileResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each entity to its response, emitting null when the entity is null. */
class ProfileRepositoryGetProfileFlowMap(
    private val source: Flow<Any?>
) : Flow<ProfileResponse?> {
    override suspend fun collect(collector: FlowCollector<ProfileResponse?>) {
        // Each collect wraps a new collector, so every collection runs the source again.
        val collector = ProfileRepositoryGetProfileFlowMapCollector<Any?>(collector)
        source.collect(collector)
    }
}
