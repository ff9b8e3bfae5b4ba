/*
 * Wraps a key function so keys are fetched by position within items.
 */
package com.solrodor.app.ui.chat

class NestedItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(offset: Int): Any {
        return this.key.invoke(this.items[offset])
    }
}
