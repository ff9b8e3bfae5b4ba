/*
 * Maps an index to a content type by looking up the filter and applying contentType. The companion
 * object returns null for any filter.
 */
package com.solrodor.app.ui.home

class VideoFilterStepContentType(
    private val contentType: (PhotoFilter) -> Any?,
    private val items: List<PhotoFilter>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

    internal companion object : (Any?) -> Nothing? {
        override operator fun invoke(filter: Any?): Nothing? = null
    }
}
