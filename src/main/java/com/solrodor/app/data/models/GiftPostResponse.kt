/*
 * Holds the result of posting a gift: a required success flag, with every other field nullable and
 * defaulting to null.
 */
package com.solrodor.app.data.models

data class GiftPostResponse(
    val success: Boolean,
    val giftId: String? = null,
    val giftsCount: Int? = null,
    val reactionType: String? = null,
    val newBalanceMilli: Long? = null,
)
