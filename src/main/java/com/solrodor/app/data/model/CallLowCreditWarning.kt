/*
 * Pairs a call id with secondsLeft, which is kept as a String rather than a number.
 */
package com.solrodor.app.data.model

data class CallLowCreditWarning(
    val callId: String,
    val secondsLeft: String
)
