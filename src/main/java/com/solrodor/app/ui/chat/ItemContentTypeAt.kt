/*
 * Adapts a per-item content-type function into a lookup by index into items.
 */
package com.solrodor.app.ui.chat

class ItemContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(offset: Int): Any? {
        return this.contentType.invoke(this.items[offset])
    }
}
