package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatSearchResponse

/**
 * A null results value means no response is held, unlike an empty response.
 */
data class ChatSearchUiState(
    val query: String = "",
    val isSearching: Boolean = false,
    val results: ChatSearchResponse? = null
)
