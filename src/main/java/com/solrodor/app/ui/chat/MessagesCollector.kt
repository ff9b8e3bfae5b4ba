package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatMessage

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class MessagesCollector(private val viewModel: ChatViewModel) : FlowCollector<List<ChatMessage>> {
    /**
     * Any emission, including an empty list, ends loading, so an empty chat reads as an empty conversation.
     */
    override suspend fun emit(value: List<ChatMessage>) { viewModel._uiState.update { it.copy(isLoading = false, messages = value) } }
}
