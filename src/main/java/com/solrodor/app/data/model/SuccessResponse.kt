package com.solrodor.app.data.model

/**
 * Wraps a lone success flag for responses that carry no other data.
 */
data class SuccessResponse(
    val success: Boolean
)
