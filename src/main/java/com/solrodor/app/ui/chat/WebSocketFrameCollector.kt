/*
 * Turns websocket typing frames into the other-user typing flag, with a timeout that clears it.
 */
package com.solrodor.app.ui.chat

import androidx.lifecycle.viewModelScope

import com.solrodor.app.data.model.WsFrame

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class WebSocketFrameCollector(private val viewModel: ChatViewModel) : FlowCollector<WsFrame> {
    override suspend fun emit(value: WsFrame) {
        // Accepts frames from otherUid or from any non-null uid other than the current user's.
        if (value is WsFrame.TypingIndicator && (value.uid == viewModel.otherUid || (value.uid != null && value.uid != viewModel._currentUid.value))) {
            val isTyping = value.isTyping
            viewModel._uiState.update { it.copy(isOtherUserTyping = isTyping) }
            // Each frame restarts the timer, so typing frames at 0 s and 4 s clear the flag at 10
            // s; a false frame just clears it.
            viewModel.otherUserTypingTimeoutJob?.cancel()
            if (isTyping) {
                // Clear the typing indicator if no further typing frame arrives in time
                viewModel.otherUserTypingTimeoutJob = viewModel.viewModelScope.launch { kotlinx.coroutines.delay(6000L); viewModel._uiState.update { it.copy(isOtherUserTyping = false) } }
            }
        }
    }
}
