/*
 * Records an FCM token together with the wall-clock time, in epoch milliseconds, at which it was
 * saved.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveFcmRegistration(preferences: MutablePreferences, token: String) {
    preferences[PreferenceStorage.Keys.LAST_FCM_TOKEN] = token
    preferences[PreferenceStorage.Keys.LAST_FCM_SYNC_TIME] = System.currentTimeMillis()
}
