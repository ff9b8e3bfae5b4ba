package com.solrodor.app.ui.chat

import com.solrodor.app.data.models.ParsedApiError

/**
 * Sealed, so a when over Api and Raw needs no else branch.
 */
sealed class CallCardError {
    /** Structured error carrying a [ParsedApiError]. */
    data class Api(
        val apiError: ParsedApiError,
        val cardType: String? = null,
    ) : CallCardError()

    /** Unstructured error carrying only a message. */
    data class Raw(
        val message: String,
        val cardType: String? = null,
    ) : CallCardError()
}
