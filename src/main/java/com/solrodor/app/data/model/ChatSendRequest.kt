package com.solrodor.app.data.model

// ==================== Messages ====================

data class ChatSendRequest(
    val chatId: String,
    val text: String
)
