/*
 * Turns a Preferences flow into a Long flow. Each collection wraps the downstream collector, so
 * every upstream snapshot emits one sync time.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastFcmSyncTimeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastFcmSyncTimeCollector(collector))
    }
}
