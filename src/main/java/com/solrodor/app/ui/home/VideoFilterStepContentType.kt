package com.solrodor.app.ui.home

internal object VideoFilterStepContentType : (Any?) -> Nothing? {
    /**
     * All filter items share one null content type, so the argument is ignored.
     */
    override operator fun invoke(filter: Any?): Nothing? = null
}
