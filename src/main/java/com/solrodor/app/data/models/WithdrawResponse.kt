/*
 * Holds a withdrawal outcome: success is required, while every other field defaults to null when
 * not supplied.
 */
package com.solrodor.app.data.models

data class WithdrawResponse(
    val success: Boolean,
    val code: String? = null,
    val reason: String? = null,
    val txHash: String? = null,
    val newBalance: Double? = null,
    val newBalanceMilli: Long? = null,
    val weeklyLimitUsdt: Double? = null,
    val remainingUsdt: Double? = null,
    val resetsAt: Long? = null
)
