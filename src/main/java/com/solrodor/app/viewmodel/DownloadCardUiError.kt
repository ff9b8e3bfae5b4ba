/*
 * Separates insufficient-balance failures from general ones, each carrying a display message.
 */
package com.solrodor.app.viewmodel

sealed class DownloadCardUiError {
    data class General(val message: String) : DownloadCardUiError()
    data class InsufficientBalance(val message: String) : DownloadCardUiError()
}
