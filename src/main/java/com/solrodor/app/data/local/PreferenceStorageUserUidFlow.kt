/*
 * Presents upstream Preferences as a nullable String flow, collecting upstream through a
 * PreferenceStorageUserUidCollector built around each caller's collector.
 */
package com.solrodor.app.data.local

class PreferenceStorageUserUidFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>
) : kotlinx.coroutines.flow.Flow<String?> {
    public override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        val collector = PreferenceStorageUserUidCollector(collector)
        upstream.collect(collector)
    }
}
