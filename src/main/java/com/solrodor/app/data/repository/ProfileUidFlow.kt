/*
 * Turns a flow of nullable profile lists into a flow of UID sets by wrapping each downstream
 * collector in a ProfileUidCollector.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ProfileResponse

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow wrapper that maps `Flow<List<ProfileResponse>?>` →
 * `Flow<Set<String>>` (UIDs only).
 */
internal class ProfileUidFlow(
    private val upstream: Flow<List<ProfileResponse>?>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each collect call collects upstream anew.
        upstream.collect(ProfileUidCollector(collector))
    }
}
