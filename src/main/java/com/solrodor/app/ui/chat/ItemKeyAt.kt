/*
 * Turns a per-item key function into a key lookup by index over items.
 */
package com.solrodor.app.ui.chat

class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(offset: Int): Any {
        return this.key.invoke(this.items[offset])
    }
}
