/*
 * Click callback that forwards its captured request to onOpenProfile, with no view model call.
 */
package com.solrodor.app.ui.profile

import com.solrodor.app.data.models.IncomingMessageRequest

internal class MessageRequestOpenProfileAction(
    private val onOpenProfile: (IncomingMessageRequest) -> Unit,
    private val request: IncomingMessageRequest,
) : () -> Unit {
    override fun invoke() { onOpenProfile(request) }
}
