/*
 * Wraps a single required friend flag in an immutable data class.
 */
package com.solrodor.app.data.models

data class CheckFriendResponse(
    val friend: Boolean
)
