/*
 * Pairs an address string with a signature string, both required and with no defaults.
 */
package com.solrodor.app.data.models

data class DepositAddressVerifyRequest(
    val address: String,
    val signature: String
)
