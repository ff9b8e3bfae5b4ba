/*
 * Carries a Long since value together with an Int day count.
 */
package com.solrodor.app.data.models

data class FriendsSinceResponse(
    val since: Long,
    val days: Int
)
