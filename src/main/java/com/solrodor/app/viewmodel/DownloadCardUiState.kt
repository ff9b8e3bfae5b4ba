package com.solrodor.app.viewmodel

import com.solrodor.app.data.models.DownloadCardStatusResponse

/**
 * Every field defaults to idle, empty and no error.
 */
data class DownloadCardUiState(
    val isLoading: Boolean = false,
    val isActivating: Boolean = false,
    val status: DownloadCardStatusResponse? = null,
    val error: DownloadCardUiError? = null,
    val showSuccessConfirmation: Boolean = false
)
