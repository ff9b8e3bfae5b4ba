package com.solrodor.app.ui.chat

/**
 * Returns null for every item, so no item gets an explicit content type.
 */
object MessageNullContentType : (Any) -> Void? {
    override fun invoke(it: Any): Void? {
        return null
    }
}
