package com.solrodor.app.data.models

/**
 * Only posts and meta are required; the other lists default empty.
 */
data class FeedResponse(
    val posts: List<PostDto>,
    val moments: List<MomentDto> = emptyList(),
    val photos: List<PostDto> = emptyList(),
    val meta: FeedMeta,
    /** Meta for [photos]; may be null. */
    val photoMeta: PhotoFeedMeta? = null
)
