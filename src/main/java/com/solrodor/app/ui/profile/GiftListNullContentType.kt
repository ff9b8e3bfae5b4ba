package com.solrodor.app.ui.profile

/** Default content type: null for every item. */
private object GiftListNullContentType : (Any?) -> Nothing? {
    /**
     * Null gives every gift item the same content type.
     */
    override fun invoke(p1: Any?) = null
}
