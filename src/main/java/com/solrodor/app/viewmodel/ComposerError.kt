/*
 * Holds a failure as either a parsed API error or a raw message.
 */
package com.solrodor.app.viewmodel

import com.solrodor.app.data.models.ParsedApiError

sealed class ComposerError {
    data class Api(val apiError: ParsedApiError) : ComposerError()
    data class Raw(val message: String) : ComposerError()
}
