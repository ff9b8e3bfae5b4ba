/*
 * Stamps the last refresh time key with the current wall-clock milliseconds inside a
 * MutablePreferences edit.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun updateLastRefreshTimePreferences(
    preferences: MutablePreferences,
) {
    preferences[PreferenceStorage.Keys.LAST_REFRESH_TIME] = System.currentTimeMillis()
}
