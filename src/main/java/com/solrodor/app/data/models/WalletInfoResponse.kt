/*
 * Wallet summary with USDT balance, deposit address, minimum deposit, token and network;
 * recentTransactions defaults to an empty list.
 */
package com.solrodor.app.data.models

data class WalletInfoResponse(
    val uid: String,
    val balanceUSDT: Double,
    val depositAddress: String,
    val minDeposit: Int,
    val token: String,
    val network: String,
    val recentTransactions: List<WalletTransaction> = emptyList()
)
