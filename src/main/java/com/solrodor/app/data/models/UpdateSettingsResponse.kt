/*
 * Pairs a success flag with the returned settings, which may be null.
 */
package com.solrodor.app.data.models

data class UpdateSettingsResponse(
    val success: Boolean,
    val settings: UserSettings?
)
