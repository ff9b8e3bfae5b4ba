/*
 * Cold Flow of the last FCM token: every collect wraps the caller in a token collector and
 * subscribes upstream separately.
 */
package com.solrodor.app.data.local

class PreferenceStorageLastFcmTokenFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>
) : kotlinx.coroutines.flow.Flow<String?> {
    public override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        val collector = PreferenceStorageLastFcmTokenCollector(collector)
        upstream.collect(collector)
    }
}
