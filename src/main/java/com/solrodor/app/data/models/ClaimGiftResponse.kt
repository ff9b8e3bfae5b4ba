/*
 * Bundles the claim fields; only type and image can be null, and only type has a default, which is
 * null.
 */
package com.solrodor.app.data.models

data class ClaimGiftResponse(
    val success: Boolean,
    val giftId: String,
    val type: String? = null,
    val image: String?,
    val giftName: String,
    val receiverAmount: Double,
    val status: String,
    val message: String,
    val claimedAt: Long
)
