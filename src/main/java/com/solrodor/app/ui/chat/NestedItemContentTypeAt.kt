/*
 * Wraps a content-type function so it can be asked by position in items instead.
 */
package com.solrodor.app.ui.chat

class NestedItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(offset: Int): Any? {
        return this.contentType.invoke(this.items[offset])
    }
}
