/*
 * Bundles card types and owned cards; pause defaults to false, reset time to null.
 */
package com.solrodor.app.data.model

data class CallCardListResponse(
    val types: List<CallCardTypeDto>,
    val myCards: List<UserCardDto>,
    val callCardsPaused: Boolean = false,
    val periodResetsAt: Long? = null
)
