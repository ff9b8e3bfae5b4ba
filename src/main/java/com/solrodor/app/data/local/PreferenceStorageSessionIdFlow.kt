package com.solrodor.app.data.local

/**
 * Each collect builds a new PreferenceStorageSessionIdCollector, so every collector gets its own
 * upstream subscription.
 */
class PreferenceStorageSessionIdFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>
) : kotlinx.coroutines.flow.Flow<String?> {
    public override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        val collector = PreferenceStorageSessionIdCollector(collector)
        upstream.collect(collector)
    }
}
