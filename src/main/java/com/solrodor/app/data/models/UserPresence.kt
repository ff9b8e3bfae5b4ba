/*
 * Presence snapshot in which isOnline copies online unless it is given separately.
 */
package com.solrodor.app.data.models

data class UserPresence(
    val online: Boolean = false,
    val isOnline: Boolean = online,
    val lastActionAt: Long? = null,
    val lastActive: Long? = null
)
