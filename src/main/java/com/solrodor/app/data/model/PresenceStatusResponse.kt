package com.solrodor.app.data.model

/**
 * isOnline copies online unless given, so both are false by default; both timestamps default to
 * null.
 */
data class PresenceStatusResponse(
    val online: Boolean = false,
    val isOnline: Boolean = online,
    val lastActionAt: Long? = null,
    val lastActive: Long? = null
)
