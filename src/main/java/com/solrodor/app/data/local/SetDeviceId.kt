/*
 * Writes the device id into a preferences edit, overwriting any earlier value.
 */
package com.solrodor.app.data.local

import androidx.datastore.preferences.core.MutablePreferences

internal fun setDeviceId(preferences: MutablePreferences, deviceId: String) {
    preferences[PreferenceStorage.Keys.DEVICE_ID] = deviceId
}
