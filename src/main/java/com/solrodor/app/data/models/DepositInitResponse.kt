/*
 * Carries a deposit address, token, network and minimum; verification fields default to false and
 * null.
 */
package com.solrodor.app.data.models

data class DepositInitResponse(
    val address: String,
    val minDeposit: Int,
    val token: String,
    val network: String,
    val depositAddressVerificationRequired: Boolean = false,
    val verifyAddressEndpoints: Map<String, String>? = null,
)
