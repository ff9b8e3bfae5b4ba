/*
 * Removes the in-flight withdraw request id from a preferences edit; an absent key is left as is.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun clearInFlightWithdrawRequestId(preferences: MutablePreferences) {
    preferences.remove(PreferenceStorage.Keys.IN_FLIGHT_WITHDRAW_REQUEST_ID)
}
