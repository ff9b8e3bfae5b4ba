package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatSearchResponse

/**
 * A null response value means no response is held, unlike an empty response.
 */
data class ChatSearchUiState(
    val query: String = "",
    val isLoading: Boolean = false,
    val response: ChatSearchResponse? = null
)
