package com.solrodor.app.ui.chat

/**
 * Ignores its argument and yields null for every item, so no item gets a distinct content type.
 */
object ChatFilterNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
