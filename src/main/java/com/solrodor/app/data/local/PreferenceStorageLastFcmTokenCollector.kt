/*
 * Maps each Preferences snapshot to its stored FCM token, emitting null downstream when the key is
 * absent.
 */
package com.solrodor.app.data.local

class PreferenceStorageLastFcmTokenCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    public override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        collector.emit(value[PreferenceStorage.Keys.LAST_FCM_TOKEN])
    }
}
