package com.solrodor.app.data.repository

/**
 * In-memory cache for other users' public profiles.
 * LRU eviction keeps it at no more than 200 entries.
 */
internal class ProfileRepositoryPublicProfileCache : java.util.LinkedHashMap<String, ProfileRepository.ProfileCacheEntry>(
    200, 0.75f, true,
) {
    /**
     * Access order means reads refresh recency; the 201st insert drops the least recently used
     * entry.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ProfileRepository.ProfileCacheEntry>?): Boolean =
        size > 200
}
