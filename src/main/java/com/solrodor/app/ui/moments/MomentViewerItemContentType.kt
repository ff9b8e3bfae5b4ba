/*
 * Turns an item-based contentType function into the index-based form by reading items[index].
 */
package com.solrodor.app.ui.moments

internal class MomentViewerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
