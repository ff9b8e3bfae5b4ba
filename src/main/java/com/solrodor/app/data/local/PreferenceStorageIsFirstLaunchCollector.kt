/*
 * Adapts DataStore Preferences snapshots into Booleans, handing each snapshot's first-launch flag
 * to the wrapped downstream collector.
 */
package com.solrodor.app.data.local

class PreferenceStorageIsFirstLaunchCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Boolean>
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    /**
     * Runs once per upstream snapshot, so repeated snapshots emit repeated values.
     */
    public override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // An unset flag counts as a first launch
        collector.emit(value[PreferenceStorage.Keys.IS_FIRST_LAUNCH] ?: true)
    }
}
