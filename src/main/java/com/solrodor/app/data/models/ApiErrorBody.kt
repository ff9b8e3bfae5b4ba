/*
 * Holds an API error response body; every field is nullable and defaults to null, so any key that
 * is absent stays null.
 */
package com.solrodor.app.data.models

data class ApiErrorBody(
    val error: String? = null,
    val code: String? = null,
    val details: String? = null,
    val reason: String? = null,
    val daysRemaining: Int? = null,
    val weeklyLimitUsdt: Double? = null,
    val remainingUsdt: Double? = null,
    val resetsAt: Long? = null,
    val maxFriends: Int? = null,
    val field: String? = null,
    val minAge: Int? = null
)
