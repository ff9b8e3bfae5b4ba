package com.solrodor.app.data.repository

/**
 * A user's presence as last fetched: [fetchedAt] is the local time of the fetch, which decides
 * when the entry is stale.
 */
data class PresenceCacheEntry(
    val online: Boolean,
    val lastActionAt: Long?,
    val fetchedAt: Long
)
