package com.solrodor.app.ui.profile

/** Returns null for every item (default LazyList `contentType` lambda shape). */
internal object PublicNullContentType : (Any?) -> Any? {
    /**
     * A null type puts every item into a single content type for reuse.
     */
    override fun invoke(item: Any?): Any? = null
}
