/*
 * Holds a photo cap, a refresh interval in milliseconds, the next refresh time and an optional
 * instruction.
 */
package com.solrodor.app.data.models

data class PhotoFeedMeta(
    val maxPhotos: Int,
    val refreshIntervalMs: Long,
    val nextRefreshAt: Long,
    val instruction: String? = null
)
