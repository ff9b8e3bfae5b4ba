package com.solrodor.app.data.local

class PreferenceStorageSpecialMap3(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>
) : kotlinx.coroutines.flow.Flow<String?> {
    /**
     * Every upstream Preferences snapshot becomes one String? value; nothing is filtered or
     * deduplicated here.
     */
    public override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        val collector = PreferenceStorageSpecialMap3Collector(collector)
        upstream.collect(collector)
    }
}
