/*
 * Turns an item-based content-type function into an index-based one by reading items at the given
 * index.
 */
package com.solrodor.app.ui.profile

private class MessageRequestContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
