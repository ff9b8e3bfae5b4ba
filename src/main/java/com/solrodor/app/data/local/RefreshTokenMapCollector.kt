/*
 * Maps each preferences snapshot to its refresh token and passes that value to the wrapped
 * downstream collector.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class RefreshTokenMapCollector(
    private val collector: FlowCollector<String?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A snapshot with no refresh token stored emits null rather than failing.
        collector.emit(value[PreferenceStorage.Keys.REFRESH_TOKEN])
    }
}
