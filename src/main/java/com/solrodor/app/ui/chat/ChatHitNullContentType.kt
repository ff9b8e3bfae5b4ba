package com.solrodor.app.ui.chat

/**
 * Returns null for every item, so no nested item gets an explicit content type.
 */
object ChatHitNullContentType : (Any) -> Void? {
    override fun invoke(it: Any): Void? {
        return null
    }
}
