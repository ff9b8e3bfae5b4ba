/*
 * Per-user privacy and notification flags; all hide flags default to off, and push and sound
 * default to on.
 */
package com.solrodor.app.data.models

data class UserSettings(
    val hideBirthday: Boolean = false,
    val hideGender: Boolean = false,
    val hideFriends: Boolean = false,
    val hideCountry: Boolean = false,
    val pushEnabled: Boolean = true,
    val soundEnabled: Boolean = true
)
