/*
 * Holds a canCall flag plus the remaining time as both seconds and minutes.
 */
package com.solrodor.app.data.model

data class CallEligibilityResponse(
    val canCall: Boolean,
    val secondsRemaining: Int,
    val minutesRemaining: Int
)
