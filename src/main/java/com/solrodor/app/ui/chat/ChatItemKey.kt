package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatListItem

/**
 * 대화 탭 lazy list chat list key.
 */
class ChatItemKey(
    private val key: (ChatListItem) -> Any,
    private val items: List<ChatListItem>,
) : (Int) -> Any {
    /**
     * items must be the list the lazy list counts; otherwise indexing throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
