/*
 * Immutable snapshot of the media card screen: busy flags, last fetched status, current error and
 * a one-shot success flag.
 */
package com.solrodor.app.viewmodel

import com.solrodor.app.data.models.MediaCardStatusResponse

data class MediaCardUiState(
    val isLoading: Boolean = false,
    val isActivating: Boolean = false,
    val status: MediaCardStatusResponse? = null,
    val error: MediaCardUiError? = null,
    val showSuccessConfirmation: Boolean = false
)
