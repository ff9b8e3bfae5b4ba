@file:JvmName("WalletTransactionEntityKt")

package com.solrodor.app.data.local.entities

import com.solrodor.app.data.models.WalletTransaction

/**
 * Convert domain model to local entity.
 */
fun WalletTransaction.toEntity() = WalletTransactionEntity(
    id = id,
    type = type,
    amount = amount,
    txHash = txHash,
    timestamp = timestamp,
    meta = meta,
    status = status
)
