/*
 * Forwards Coil image request callbacks into Compose state holders supplied by the caller, so a
 * photo viewer can react to a load starting, failing or succeeding. Each callback writes only its
 * own flags, and cancellation changes nothing.
 */
package com.solrodor.app.ui.chat

import androidx.compose.runtime.MutableState
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

internal class PhotoViewerImageListener(
    private val isLoadingStart: MutableState<Boolean>,
    private val isLoadingError: MutableState<Boolean>,
    private val isError: MutableState<Boolean>,
    private val isLoadingSuccess: MutableState<Boolean>,
    private val hasStartedTimer: MutableState<Boolean>
) : ImageRequest.Listener {
    override fun onStart(request: ImageRequest) {
        isLoadingStart.value = true
    }

    override fun onError(request: ImageRequest, result: ErrorResult) {
        isLoadingError.value = false
        isError.value = true
    }

    /**
     * A successful load clears isLoadingSuccess and raises hasStartedTimer together.
     */
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        isLoadingSuccess.value = false
        hasStartedTimer.value = true
    }

    override fun onCancel(request: ImageRequest) {}
}
