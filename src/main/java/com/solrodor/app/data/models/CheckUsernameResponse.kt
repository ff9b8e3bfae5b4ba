/*
 * Pairs an available flag with an optional reason that defaults to null.
 */
package com.solrodor.app.data.models

data class CheckUsernameResponse(
    val available: Boolean,
    val reason: String? = null
)
