/*
 * Holds one received gift record: who sent it and to whom, its type, name, image, price and
 * receiver amount, a timestamp, and whether and when it was claimed.
 */
package com.solrodor.app.data.models

/**
 * The sender has several optional name and picture fields that default to null; claimedAt is
 * nullable separately from claimed.
 */
data class ReceivedGiftDto(
    val id: String,
    val fromUid: String,
    val fromUsername: String? = null,
    val username: String? = null,
    val fromAvatarUrl: String? = null,
    val fromGoogleProfilePictureUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val toUid: String,
    val type: String,
    val giftName: String,
    val image: String?,
    val price: Double,
    val receiverAmount: Double,
    val timestamp: Long,
    val claimed: Boolean,
    val claimedAt: Long?
)
