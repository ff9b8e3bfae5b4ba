/*
 * Reacts to push events for the chat the view model has open by refreshing its messages, marking
 * them seen and syncing the other user's presence.
 */
package com.solrodor.app.ui.chat

import android.util.Log

import com.solrodor.app.push.ChatEvent

import kotlinx.coroutines.flow.FlowCollector

internal class PushEventCollector(private val viewModel: ChatViewModel) : FlowCollector<ChatEvent> {
    override suspend fun emit(value: ChatEvent) {
        Log.d("ChatViewModel", "Observed event: $value")
        // Other event types and events for other chats are ignored.
        if (value is ChatEvent.NewMessage && value.chatId == viewModel.chatId) {
            Log.d("ChatViewModel", "New message event for active chat (${viewModel.chatId}). Syncing...")
            viewModel.repository.getMessages(viewModel.chatId)
            viewModel.markSeen()
            viewModel.repository.syncPresenceOnIncomingMessage(viewModel.otherUid)
        }
    }
}
