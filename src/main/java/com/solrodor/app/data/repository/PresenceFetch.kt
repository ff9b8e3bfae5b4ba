package com.solrodor.app.data.repository

import android.util.Log
import com.solrodor.app.data.remote.ApiResult

/**
 * From ChatRepository.getPresenceStatus: fetch presence, cache the merged result, and always
 * drop the in-flight job when done. Falls back to [cached] on an error result or exception.
 */
internal class PresenceFetch(
    private val repository: ChatRepository,
    private val uid: String,
    private val cached: PresenceCacheEntry,
) {
    suspend fun run(): PresenceCacheEntry {
        try {
            return try {
                val result = repository.safeApiCall { repository.api.getPresenceStatus(uid) }
                if (result is ApiResult.Success) {
                    val dto = result.data
                    // Stamped only after a successful response, so the entry's age counts from the
                    // fetch, not the request.
                    val fetchedAt = System.currentTimeMillis()
                    val entry = PresenceCacheEntry(
                        dto.online || dto.isOnline,
                        dto.lastActionAt ?: dto.lastActive,
                        fetchedAt,
                    )
                    // Only a success writes the cache; error results and exceptions return
                    // [cached] unchanged.
                    repository.presenceCache[uid] = entry
                    entry
                } else {
                    cached
                }
            } catch (e: Exception) {
                Log.e("ChatRepository", "Failed to fetch presence for $uid: ${e.message}")
                cached
            }
        } finally {
            // Runs after success, error and exception alike, so the uid's in-flight entry is
            // always removed.
            repository.inFlightPresenceJobs.remove(uid)
        }
    }
}
