package com.solrodor.app.ui.chat

/**
 * 대화 탭 lazy list filter list content type.
 */
class ChatFilterContentType(
    private val contentType: (ChatFilter) -> Any?,
    private val items: Array<ChatFilter>,
) : (Int) -> Any? {
    /**
     * Indexes items directly, so a count larger than items throws here.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
