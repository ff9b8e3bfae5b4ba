/*
 * Feed limits and refresh timing, with an optional instruction that defaults to null.
 */
package com.solrodor.app.data.models

data class FeedMeta(
    val maxPosts: Int,
    val refreshIntervalMs: Long,
    val nextRefreshAt: Long,
    val instruction: String? = null
)
