/*
 * Fetches one user's public profile, caches it with the fetch time, and spreads it into shared
 * state: chat presence, relationship overrides, the user's profile flow, the relationship version
 * counter and the chat's open or closed mark. A failed or bodiless response throws ApiException
 * before anything is written. The finally block drops the user's in-flight job entry on success or
 * failure alike.
 */
package com.solrodor.app.data.repository

import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.data.network.parseApiError

internal suspend fun ProfileRepository.fetchAndCachePublicProfileDeferred(
    targetUid: String,
): PublicProfileResponse = try {
    val httpResponse = api.getPublicProfile(targetUid)
    if (!httpResponse.isSuccessful || httpResponse.body() == null) {
        throw ApiException(parseApiError(httpResponse))
    }
    val fresh = httpResponse.body()!!
    val now = System.currentTimeMillis()
    publicProfileCache[targetUid] = ProfileRepository.ProfileCacheEntry(fresh, now)

    fresh.presence?.let { p ->
        val isOnline = p.online || p.isOnline
        val lastActionAt = p.lastActionAt ?: p.lastActive
        chatRepositoryProvider.get().updatePresenceCache(targetUid, isOnline, lastActionAt)
    }

    // Derive the relationship override from the profile's flags; unknown flags leave it untouched.
    when {
        fresh.isFriend == true -> relationshipOverrides[targetUid] = Relationship.FRIEND
        fresh.isPendingOutgoing == true -> relationshipOverrides[targetUid] = Relationship.PENDING_OUT
        fresh.isPendingIncoming == true -> relationshipOverrides[targetUid] = Relationship.PENDING_IN
        fresh.isFriend == false && fresh.isPendingOutgoing == false && fresh.isPendingIncoming == false -> {
            relationshipOverrides[targetUid] = Relationship.NONE
        }
    }
    getPublicProfileFlowInternal(targetUid).value = fresh
    // The counter changes on every successful fetch, even when no override was written, so its
    // observers are always notified.
    _relationshipVersion.value++

    // Keep the chat's open state in step with the friend flag.
    val myUid = authTokenStore.getUid()
    if (myUid != null) {
        val chatId = chatRepositoryProvider.get().getCanonicalChatId(myUid, targetUid)
        if (fresh.isFriend == false) {
            chatRepositoryProvider.get().markChatClosed(chatId)
        } else if (fresh.isFriend == true) {
            chatRepositoryProvider.get().markChatOpen(chatId)
        }
    }

    fresh
} finally {
    inFlightProfileJobs.remove(targetUid)
}
