/*
 * Wraps one required address string in an immutable data class.
 */
package com.solrodor.app.data.models

data class DepositAddressChallengeRequest(
    val address: String
)
