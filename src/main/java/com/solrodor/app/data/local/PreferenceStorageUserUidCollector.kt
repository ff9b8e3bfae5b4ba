/*
 * Turns each DataStore Preferences snapshot into the stored user uid and hands that uid on to the
 * wrapped collector.
 */
package com.solrodor.app.data.local

class PreferenceStorageUserUidCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<String?>
) : kotlinx.coroutines.flow.FlowCollector<androidx.datastore.preferences.core.Preferences> {
    public override suspend fun emit(value: androidx.datastore.preferences.core.Preferences) {
        // A snapshot without the USER_UID key is passed on as null.
        collector.emit(value[PreferenceStorage.Keys.USER_UID])
    }
}
