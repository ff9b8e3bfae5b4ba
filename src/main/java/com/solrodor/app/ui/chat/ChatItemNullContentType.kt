package com.solrodor.app.ui.chat

/**
 * Returns null for every item whatever is passed, giving no per-item content type.
 */
object ChatItemNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
