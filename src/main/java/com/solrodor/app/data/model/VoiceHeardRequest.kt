package com.solrodor.app.data.model

/**
 * Body of `POST chat/voice/heard`.
 */
data class VoiceHeardRequest(
    val messageId: String
)
