/*
 * Maps a list index to the key computed for items[index], and throws when the index is out of
 * range.
 */
package com.solrodor.app.ui.moments

internal class MomentViewerItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
