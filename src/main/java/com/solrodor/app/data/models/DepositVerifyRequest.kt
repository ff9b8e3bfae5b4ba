/*
 * Wraps a single transaction hash; the class has no other field.
 */
package com.solrodor.app.data.models

data class DepositVerifyRequest(
    val txHash: String
)
