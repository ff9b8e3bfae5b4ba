/*
 * Immutable snapshot of the download card's state: loading and activation flags, latest status
 * response, current error and success flag.
 */
package com.solrodor.app.viewmodel

import com.solrodor.app.data.models.DownloadCardStatusResponse

data class DownloadCardUiState(
    val isLoading: Boolean = false,
    val isActivating: Boolean = false,
    val statusResponse: DownloadCardStatusResponse? = null,
    val error: DownloadCardUiError? = null,
    val showSuccess: Boolean = false
)
