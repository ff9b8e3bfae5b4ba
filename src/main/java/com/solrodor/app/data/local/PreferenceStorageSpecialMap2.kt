package com.solrodor.app.data.local

/**
 * Each collect builds a new PreferenceStorageSpecialMap2Collector, so every collector gets its own
 * upstream subscription.
 */
class PreferenceStorageSpecialMap2(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>
) : kotlinx.coroutines.flow.Flow<String?> {
    public override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        val collector = PreferenceStorageSpecialMap2Collector(collector)
        upstream.collect(collector)
    }
}
