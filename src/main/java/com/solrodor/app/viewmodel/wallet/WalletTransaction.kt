package com.solrodor.app.viewmodel.wallet

/**
 * A wallet record as WalletScreenContent lists it: what it was, when (ISO-8601), how much, and
 * whether it came in.
 */
data class WalletTransaction(
    val description: String,
    val createdAt: String,
    val amount: Double,
    val isDeposit: Boolean,
    val status: String,
)
