/*
 * Turns a flow of preference snapshots into a flow of refresh tokens by wrapping each downstream
 * collector in RefreshTokenMapCollector.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RefreshTokenMapFlow(
    private val flow: Flow<Preferences>,
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Each call to collect starts a new collection of the source flow.
        flow.collect(RefreshTokenMapCollector(collector))
    }
}
