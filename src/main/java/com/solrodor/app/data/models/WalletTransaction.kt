/*
 * Immutable record of one wallet transaction; txHash and meta may be null.
 */
package com.solrodor.app.data.models

data class WalletTransaction(
    val id: String,
    val type: String,
    val amount: Double,
    val txHash: String?,
    val timestamp: Long,
    val meta: String?,
    val status: String
)
