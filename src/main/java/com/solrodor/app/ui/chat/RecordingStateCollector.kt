/*
 * Cancels a running voice recording when the observed flag emits true; otherwise nothing happens.
 */
package com.solrodor.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class RecordingStateCollector(private val viewModel: ChatViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value && viewModel._uiState.value.isRecording) viewModel.cancelRecording()
    }
}
