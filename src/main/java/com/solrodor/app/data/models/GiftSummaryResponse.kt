/*
 * Splits a gift summary into two lists of GiftSummaryItem, sent and received.
 */
package com.solrodor.app.data.models

data class GiftSummaryResponse(
    val sent: List<GiftSummaryItem>,
    val received: List<GiftSummaryItem>,
)
