package com.solrodor.app.ui.profile

/** Default content type: null for every item. */
private object MessageRequestNullContentType : (Any?) -> Nothing? {
    /**
     * Null gives every message request the same content type.
     */
    override fun invoke(p1: Any?) = null
}
