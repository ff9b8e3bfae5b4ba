package com.solrodor.app.data.models

/**
 * Reply to a gift sent to a user or a moment. newBalanceMilli is the sender's balance after the
 * debit, in thousandths of a USDT.
 */
data class SendGiftResponse(
    val success: Boolean = false,
    val gift: GiftDto? = null,
    val newBalanceMilli: Long? = null
)
