package com.solrodor.app.data.models

/**
 * One signed-in session of the account; current marks the session of this device.
 */
data class SessionDto(
    val sessionId: String,
    val deviceId: String? = null,
    val platform: String? = null,
    val createdAt: Long? = null,
    val lastActiveAt: Long? = null,
    val current: Boolean = false
)
