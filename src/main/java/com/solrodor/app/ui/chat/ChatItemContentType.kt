package com.solrodor.app.ui.chat

import com.solrodor.app.data.model.ChatListItem

/**
 * 대화 탭 lazy list chat list content type.
 */
class ChatItemContentType(
    private val contentType: (ChatListItem) -> Any?,
    private val items: List<ChatListItem>,
) : (Int) -> Any? {
    /**
     * Indexes items directly, so an index beyond the list throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
