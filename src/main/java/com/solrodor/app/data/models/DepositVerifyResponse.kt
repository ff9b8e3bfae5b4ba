/*
 * Only success is required; pending defaults to false, and reason, confirmation fields and
 * balances default to null.
 */
package com.solrodor.app.data.models

data class DepositVerifyResponse(
    val success: Boolean,
    val pending: Boolean = false,
    val reason: String? = null,
    val confirmations: String? = null,
    val required: String? = null,
    val creditedAmount: Double? = null,
    val newBalance: Double? = null,
    val newBalanceMilli: Long? = null
)
