package com.solrodor.app.ui.chat

/**
 * 대화 탭 lazy list filter list key.
 */
class ChatFilterKey(
    private val key: (ChatFilter) -> Any,
    private val items: Array<ChatFilter>,
) : (Int) -> Any {
    /**
     * items must match the list's item count; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
