/*
 * Adapts a lazy list item callback by taking the chat at the given index and passing it to
 * ChatItemWithMenu, along with the view model and the three click callbacks.
 */
package com.solrodor.app.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solrodor.app.data.model.ChatListItem

/**
 * 대화 탭 lazy list chat item row.
 */
class ChatItemRow(
    private val items: List<ChatListItem>,
    private val viewModel: ChatListViewModel,
    private val onChatClick: (String) -> Unit,
    private val onMomentClick: (String, String) -> Unit,
    private val onViewProfile: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must fall within the items list captured at construction, so this must be the
        // same list whose size the lazy list was given.
        val chat = items[index]
        ChatItemWithMenu(
            chat = chat,
            viewModel = viewModel,
            onChatClick = onChatClick,
            onMomentClick = onMomentClick,
            onViewProfile = onViewProfile,
        )
    }
}
