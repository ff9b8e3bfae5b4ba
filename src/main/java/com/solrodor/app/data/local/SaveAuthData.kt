/*
 * Writes the refresh token, session id and user uid into one preferences edit, overwriting any
 * earlier values.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveAuthData(
    preferences: MutablePreferences,
    refresh: String,
    sessionId: String,
    uid: String,
) {
    // Setting all three keys on the same MutablePreferences lets the caller commit them as one
    // edit.
    preferences[PreferenceStorage.Keys.REFRESH_TOKEN] = refresh
    preferences[PreferenceStorage.Keys.SESSION_ID] = sessionId
    preferences[PreferenceStorage.Keys.USER_UID] = uid
}
