/*
 * Reports whether the pin call succeeded and the pinned state returned with it.
 */
package com.solrodor.app.data.model

data class ChatPinResponse(
    val success: Boolean,
    val pinned: Boolean,
)
