/*
 * Stores the id of an in-flight withdraw request, replacing any id already held under that key.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun saveInFlightWithdrawRequestId(preferences: MutablePreferences, requestId: String) {
    preferences[PreferenceStorage.Keys.IN_FLIGHT_WITHDRAW_REQUEST_ID] = requestId
}
