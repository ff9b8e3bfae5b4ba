/*
 * Exposes the first-launch flag as a cold Flow: each collect wraps the caller's collector and
 * starts its own upstream subscription.
 */
package com.solrodor.app.data.local

class PreferenceStorageIsFirstLaunchFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>
) : kotlinx.coroutines.flow.Flow<Boolean> {
    public override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        val collector = PreferenceStorageIsFirstLaunchCollector(collector)
        upstream.collect(collector)
    }
}
