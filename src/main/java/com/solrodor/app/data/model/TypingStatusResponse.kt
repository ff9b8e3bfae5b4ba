package com.solrodor.app.data.model

/**
 * Wraps a single isTyping flag as the whole response.
 */
data class TypingStatusResponse(
    val isTyping: Boolean
)
