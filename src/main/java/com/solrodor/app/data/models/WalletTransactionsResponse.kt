/*
 * Holds a transaction list plus optional retentionHours and serverTime, both defaulting to null.
 */
package com.solrodor.app.data.models

data class WalletTransactionsResponse(
    val transactions: List<WalletTransaction>,
    val retentionHours: Int? = null,
    val serverTime: Long? = null
)
