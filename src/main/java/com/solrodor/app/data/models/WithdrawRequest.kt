/*
 * Withdrawal request carrying a destination address and a string amount; requestId defaults to
 * null.
 */
package com.solrodor.app.data.models

data class WithdrawRequest(
    val toAddress: String,
    val amount: String,
    val requestId: String? = null
)
