package com.solrodor.app.ui.chat

// Lambda that returns null for every item
class MessageHitNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null whatever the input.
     */
    override fun invoke(value: Any?): Nothing? = null
}
