/*
 * Holds a call's identifier together with its status as a plain string.
 */
package com.solrodor.app.data.model

data class CallStatusResponse(
    val callId: String,
    val status: String
)
