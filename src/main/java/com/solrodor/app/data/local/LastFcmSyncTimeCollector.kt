/*
 * Maps each emitted Preferences snapshot to its stored last FCM sync time, forwarding 0 when the
 * key is absent.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class LastFcmSyncTimeCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[PreferenceStorage.Keys.LAST_FCM_SYNC_TIME] ?: 0L)
    }
}
