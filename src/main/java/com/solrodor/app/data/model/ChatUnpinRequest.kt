package com.solrodor.app.data.model

// ==================== Pin / Unpin ====================

data class ChatUnpinRequest(
    val chatId: String
)
