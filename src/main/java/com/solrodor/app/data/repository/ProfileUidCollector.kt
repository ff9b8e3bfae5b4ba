package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ProfileResponse

import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that re-emits each upstream profile list as the set of
 * its UIDs; a null list becomes an empty set.
 */
internal class ProfileUidCollector(
    private val collector: FlowCollector<Set<String>>,
) : FlowCollector<List<ProfileResponse>?> {
    override suspend fun emit(value: List<ProfileResponse>?) {
        // Duplicate UIDs collapse to one entry, and a null list still emits an empty set rather
        // than nothing.
        val uids = value?.map { it.uid }?.toSet() ?: emptySet()
        collector.emit(uids)
    }
}
