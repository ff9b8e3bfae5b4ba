/*
 * Holds a wallet transaction record and converts it field for field into the WalletTransaction
 * domain model.
 */
package com.solrodor.app.data.local.entities

import com.solrodor.app.data.models.WalletTransaction

/**
 * Local entity for wallet transactions.
 */
data class WalletTransactionEntity(
    val id: String,
    val type: String,
    val amount: Double,
    val txHash: String?,
    val timestamp: Long,
    val meta: String?,
    val status: String
) {
    /**
     * Copies all seven fields unchanged, so a null txHash or meta stays null.
     */
    fun toDomain(): WalletTransaction = WalletTransaction(
        id = id,
        type = type,
        amount = amount,
        txHash = txHash,
        timestamp = timestamp,
        meta = meta,
        status = status
    )
}
