/*
 * Holds a canRemove flag and an integer daysRemaining, both required when constructed.
 */
package com.solrodor.app.data.models

data class CanRemoveFriendResponse(
    val canRemove: Boolean,
    val daysRemaining: Int
)
