/*
 * Pairs a status string with a request id that may be null.
 */
package com.solrodor.app.data.models

data class RequestStatusResponse(
    val status: String,
    val requestId: String?
)
