/*
 * A gift sent from fromUid to toUid; price and timestamp are required, while the sender name, gift
 * details and fee fields default to null.
 */
package com.solrodor.app.data.models

data class GiftDto(
    val id: String,
    val fromUid: String,
    val fromUsername: String? = null,
    val toUid: String,
    val type: String,
    val giftId: String? = null,
    val giftName: String? = null,
    val image: String? = null,
    val price: Double,
    val platformFee: Double? = null,
    val receiverAmount: Double? = null,
    val timestamp: Long
)
