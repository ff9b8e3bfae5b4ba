/*
 * Describes a call card type: price in USDT, minutes of duration, monthly cap and inventory
 * counts, with purchasedThisMonth and remainingPurchases defaulting to zero when omitted.
 */
package com.solrodor.app.data.model

data class CallCardTypeDto(
    val id: String,
    val priceUSDT: Double,
    val durationMinutes: Int,
    val monthlyCap: Int,
    val soldCount: Int,
    val available: Int,
    val totalInventory: Int,
    val soldOut: Boolean,
    val purchasedThisMonth: Int = 0,
    val remainingPurchases: Int = 0
)
