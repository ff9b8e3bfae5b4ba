/*
 * Adapts a per-post content-type function into an index lookup over a fixed post list.
 */
package com.solrodor.app.ui.profile

import com.solrodor.app.data.models.PostDto

internal class ContentTypeAt(
    private val contentType: (PostDto) -> Any?,
    private val items: List<PostDto>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
