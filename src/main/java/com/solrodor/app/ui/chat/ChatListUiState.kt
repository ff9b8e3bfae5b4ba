/*
 * Snapshot of the chat list screen; the defaults describe an empty list that is not loading and
 * has no error.
 */
package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatListItem

data class ChatListUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val chats: List<ChatListItem> = emptyList(),
    val errorMessage: String? = null,
)
