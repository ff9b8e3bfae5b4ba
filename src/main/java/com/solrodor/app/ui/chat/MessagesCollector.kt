package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatMessage

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MessagesCollector(private val viewModel: ChatViewModel) : FlowCollector<List<ChatMessage>> {
    /**
     * An empty list keeps isLoading true, so an empty chat still reads as loading.
     */
    override suspend fun emit(value: List<ChatMessage>) { viewModel._uiState.update { it.copy(isLoading = value.isEmpty(), messages = value) } }
}
