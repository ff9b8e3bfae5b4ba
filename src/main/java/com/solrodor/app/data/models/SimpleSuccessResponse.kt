package com.solrodor.app.data.models

/**
 * Reply of the endpoints that confirm an action. A confirmed message request carries its chatId;
 * a paid action carries the balance after it, in thousandths of a USDT.
 */
data class SimpleSuccessResponse(
    val success: Boolean,
    val message: String? = null,
    val chatId: String? = null,
    val newBalanceMilli: Long? = null
)
