/*
 * Renders one row of a lazy list of incoming message requests. It casts the item at the index and
 * looks up the request's status text by uid. It then passes three remembered click actions to
 * MessageRequestItem inside a full-width box that animates with the list.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.viewmodel.MessageRequestsViewModel

/** Shows one message request with its current state text and its confirm, reject and profile actions. */
private class MessageRequestItemContent(
    private val items: List<Any?>,
    private val requestStates: State<Map<String, String>>,
    private val viewModel: MessageRequestsViewModel,
    private val onConfirm: (IncomingMessageRequest) -> Unit,
    private val onReject: (IncomingMessageRequest) -> Unit,
    private val onOpenProfile: (IncomingMessageRequest) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be an IncomingMessageRequest, or this cast throws
        // ClassCastException.
        val request = items[index] as IncomingMessageRequest
        // Reading requestStates.value here makes the row recompose when the map changes. A uid
        // missing from the map gives a null stateText.
        val stateText = requestStates.value[request.uid]
        // animateItem is a LazyItemScope member, so with(scope) brings it into reach. It animates
        // this row when rows are added, removed or moved.
        Box(modifier = with(scope) { Modifier.fillMaxWidth().animateItem() }) {
            // Each action is remembered with its inputs as keys, so a new instance is built only
            // when one of them changes.
            MessageRequestItem(
                request,
                stateText,
                remember(viewModel, request, onConfirm) {
                    MessageRequestConfirmAction(viewModel, request, onConfirm)
                },
                remember(viewModel, request, onReject) {
                    MessageRequestRejectAction(viewModel, request, onReject)
                },
                remember(onOpenProfile, request) {
                    MessageRequestOpenProfileAction(onOpenProfile, request)
                },
            )
        }
    }
}
