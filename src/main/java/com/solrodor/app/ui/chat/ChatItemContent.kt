/*
 * Renders one entry of a mixed chat list by index and picks a bubble from the entry's runtime
 * type. Each invocation reads the shared Compose state holders, so the bubbles follow changes to
 * the closed flag, call eligibility, current uid and playback id. Call taps either start a call
 * through the view model or open the no-cards dialog. Photo taps record the viewed message and
 * notify the view model.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solrodor.app.data.model.CallEligibilityResponse
import com.solrodor.app.data.model.CallType
import com.solrodor.app.data.model.ChatMessage

// Composable item renderer: dispatches to DateDividerBubble, CallEventBubble, or MessageBubble
class ChatItemContent(
    private val items: List<Any>,
    private val isClosed: State<Boolean>,
    private val videoEligibility: State<CallEligibilityResponse?>,
    private val voiceEligibility: State<CallEligibilityResponse?>,
    private val viewModel: ChatViewModel,
    private val showNoCardsDialog: MutableState<CallType?>,
    private val currentUid: State<String>,
    private val uiState: State<ChatUiState>,
    private val viewingPhotoMessage: MutableState<com.solrodor.app.data.model.ChatMessage?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The when has no else branch, so an entry of any other type renders nothing.
        when (item) {
            is DateDivider -> DateDividerBubble(item.dateStr)
            is GroupedCall -> CallEventBubble(item,
                    isClosed.value,
                    { callType ->
                        // Pre-check eligibility before starting call
                        if (!isClosed.value) {
                            // Every call type other than VIDEO is checked against voice
                            // eligibility.
                            val eligibility = if (callType == CallType.VIDEO) videoEligibility.value else voiceEligibility.value
                            // Eligibility that has not loaded yet (null) counts as unable to call,
                            // so the dialog opens instead of a call.
                            if (eligibility == null || !eligibility.canCall) {
                                // Setting the state to the requested type both shows the dialog
                                // and tells it which call was refused.
                                showNoCardsDialog.value = callType
                            } else {
                                viewModel.startCall(callType)
                            }
                        }
                    }
                )
            is ChatMessage -> MessageBubble(item,
                    item.fromUid == currentUid.value,
                    uiState.value.playingMessageId == item.id,
                    { viewModel.playVoice(item.id) },
                    { viewModel.stopVoice() },
                    {
                        // The local viewing state is set before the view model is notified.
                        viewingPhotoMessage.value = it
                        viewModel.viewPhoto(it)
                    }
                )
        }
    }
}
