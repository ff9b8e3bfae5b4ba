package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.ProfileEntity
import com.solrodor.app.data.local.entities.toResponse
import com.solrodor.app.data.models.ProfileResponse
import kotlinx.coroutines.flow.FlowCollector

/** Maps each entity to its response, emitting null when the entity is null. */
class ProfileRepositoryGetProfileFlowMapCollector<T>(
    private val collector: FlowCollector<ProfileResponse?>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Upstream must emit ProfileEntity or null; any other type throws ClassCastException here.
        val it = value as ProfileEntity?
        collector.emit(it?.toResponse())
    }
}
