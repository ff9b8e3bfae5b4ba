/*
 * Click callback that first asks the view model to confirm the captured request, then hands the
 * same request to the caller's onConfirm.
 */
package com.solrodor.app.ui.profile

import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.viewmodel.MessageRequestsViewModel

internal class MessageRequestConfirmAction(
    private val viewModel: MessageRequestsViewModel,
    private val request: IncomingMessageRequest,
    private val onConfirm: (IncomingMessageRequest) -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.confirmRequest(request)
        onConfirm(request)
    }
}
