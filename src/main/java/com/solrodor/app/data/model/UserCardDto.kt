/*
 * Holds one card a user bought: its type, purchase and expiry times, remaining time and status.
 */
package com.solrodor.app.data.model

data class UserCardDto(
    val id: String,
    val cardTypeId: String,
    val purchasedAt: Long,
    val expiresAt: Long,
    val secondsTotal: Int,
    val secondsRemaining: Int,
    val status: String,
    val minutesRemaining: Int,
    val expired: Boolean,
)
