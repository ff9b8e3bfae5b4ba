package com.solrodor.app.ui.home

class VideoFilterStepContentType(
    private val contentType: (PhotoFilter) -> Any?,
    private val items: List<PhotoFilter>
) : (Int) -> Any? {
    /**
     * A null content type is passed through as returned for that filter.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
