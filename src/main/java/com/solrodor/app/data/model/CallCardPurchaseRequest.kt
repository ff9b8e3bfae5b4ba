/*
 * Carries only the identifier of the card type to buy.
 */
package com.solrodor.app.data.model

data class CallCardPurchaseRequest(
    val cardTypeId: String
)
