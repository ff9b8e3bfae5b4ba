/*
 * Turns a list index into the caller's key for the filter at that index.
 */
package com.solrodor.app.ui.home

class VideoFilterStepItemKey(
    private val key: (PhotoFilter) -> Any,
    private val items: List<PhotoFilter>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
