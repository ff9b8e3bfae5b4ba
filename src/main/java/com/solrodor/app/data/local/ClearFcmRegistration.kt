/*
 * Removes the stored FCM token and its last sync time together from a preferences edit, leaving
 * other keys untouched.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearFcmRegistration(preferences: MutablePreferences) {
    preferences.remove(PreferenceStorage.Keys.LAST_FCM_TOKEN)
    preferences.remove(PreferenceStorage.Keys.LAST_FCM_SYNC_TIME)
}
