/*
 * Pairs a message string with an integer expiresInSeconds, both required when constructed.
 */
package com.solrodor.app.data.models

data class DepositAddressChallengeResponse(
    val message: String,
    val expiresInSeconds: Int
)
