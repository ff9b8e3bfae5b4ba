/*
 * Mirrors voice playback events into the chat UI state, setting which message is playing and
 * clearing it on stop, completion or error.
 */
package com.solrodor.app.ui.chat

import com.solrodor.app.utils.VoicePlayer

import kotlinx.coroutines.flow.update

internal class VoicePlaybackListener(
    private val viewModel: ChatViewModel,
    private val messageId: String
) : VoicePlayer.PlaybackListener {
    override fun onStart() {
        viewModel._uiState.update { it.copy(playingMessageId = messageId) }
    }

    override fun onStop() {
        viewModel._uiState.update { it.copy(playingMessageId = null) }
    }

    /**
     * Uses the id reported by the player, not the constructor's, when marking the message heard.
     */
    override fun onCompletion(messageId: String) {
        viewModel._uiState.update { it.copy(playingMessageId = null) }
        viewModel.markVoiceHeard(messageId)
    }

    override fun onError(error: String) {
        viewModel._uiState.update { it.copy(error = error, playingMessageId = null) }
    }
}
