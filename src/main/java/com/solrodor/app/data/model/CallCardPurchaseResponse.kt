/*
 * Reports success; reason, card and new milli balance default to null when omitted.
 */
package com.solrodor.app.data.model

data class CallCardPurchaseResponse(
    val success: Boolean,
    val reason: String? = null,
    val card: UserCardDto? = null,
    val newBalanceMilli: Long? = null
)
