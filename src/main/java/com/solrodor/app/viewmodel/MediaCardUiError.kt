package com.solrodor.app.viewmodel

/**
 * Typed UI errors for media cards.
 */
sealed class MediaCardUiError {
    /**
     * Kept apart from General so the UI can match on it.
     */
    data class InsufficientBalance(val message: String) : MediaCardUiError()
    data class General(val message: String) : MediaCardUiError()
}
