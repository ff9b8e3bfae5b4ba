/*
 * Click callback that asks the view model to reject the request by uid, then passes the full
 * request to onReject.
 */
package com.solrodor.app.ui.profile

import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.viewmodel.MessageRequestsViewModel

internal class MessageRequestRejectAction(
    private val viewModel: MessageRequestsViewModel,
    private val request: IncomingMessageRequest,
    private val onReject: (IncomingMessageRequest) -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.rejectRequest(request.uid)
        onReject(request)
    }
}
