/*
 * Maps each preferences snapshot to its session id, forwarding null when none is stored, to the
 * wrapped downstream collector.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class SessionIdMapCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[PreferenceStorage.Keys.SESSION_ID])
    }
}
