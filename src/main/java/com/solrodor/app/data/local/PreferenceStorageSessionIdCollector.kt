package com.solrodor.app.data.local

class PreferenceStorageSessionIdCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    public override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // A missing SESSION_ID key gives null, which is passed on rather than skipped.
        collector.emit(value[PreferenceStorage.Keys.SESSION_ID])
    }
}
