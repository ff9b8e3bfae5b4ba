package com.solrodor.app.data.model

// ==================== Typing ====================

data class ChatTypingRequest(
    val chatId: String
)
