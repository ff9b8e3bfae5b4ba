/*
 * Turns a per-post key function into an index-based key lookup over the post list.
 */
package com.solrodor.app.ui.profile

import com.solrodor.app.data.models.PostDto

internal class ItemKeyAt(
    private val key: (PostDto) -> Any,
    private val items: List<PostDto>,
) : (Int) -> Any {
    override fun invoke(it: Int): Any = key(items[it])
}
