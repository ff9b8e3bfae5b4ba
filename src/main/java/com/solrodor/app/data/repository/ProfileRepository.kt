/*
 * Keeps the signed-in user's social data and wraps the backend calls that change it: their own
 * profile, other users' public profiles, the friends list and the relationship to each user. Reads
 * go through time-limited in-memory caches. A fresh entry is returned directly. A stale entry is
 * returned at once while a refresh runs in the repository's own IO scope. Concurrent fetches for
 * the same key share one Deferred. A relationship is resolved from layered sources: the friends
 * list, then optimistic overrides, then the cached public profile, then caller-supplied seeds, and
 * getRelationshipFlow recomputes whenever one of them changes. Friend, request and gift calls
 * apply the expected result locally first and roll back relationship or wallet balance when the
 * call throws, fails or reports success=false.
 */
package com.solrodor.app.data.repository

import android.content.Context
import android.util.Log
import androidx.room.withTransaction
import com.solrodor.app.data.local.dao.NotificationDao
import com.solrodor.app.data.local.dao.SearchUserDao
import com.solrodor.app.data.local.entities.toDto
import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.local.entities.toResponse
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.CheckUsernameRequest
import com.solrodor.app.data.models.CheckUsernameResponse
import com.solrodor.app.data.models.IncomingMessageRequest
import com.solrodor.app.data.models.MessageRequestBody
import com.solrodor.app.data.models.ProfileResponse
import com.solrodor.app.data.models.PublicProfileResponse
import com.solrodor.app.data.models.Relationship
import com.solrodor.app.data.models.RemoveFriendRequest
import com.solrodor.app.data.models.RequestStatusResponse
import com.solrodor.app.data.models.SearchUserDto
import com.solrodor.app.data.models.UpdateProfileRequest
import com.solrodor.app.data.models.UpdateProfileResponse
import com.solrodor.app.data.models.UserSettings
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.network.parseApiError
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * A singleton, so every caller shares the same caches and flows. ChatRepository is injected as a
 * Provider and resolved with get() at each use.
 */
@Singleton
class ProfileRepository @Inject constructor(
    internal val api: ApiService,
    private val profileDao: com.solrodor.app.data.local.dao.ProfileDao,
    private val searchUserDao: SearchUserDao,
    private val notificationDao: NotificationDao,
    internal val notificationRepository: NotificationRepository,
    internal val database: com.solrodor.app.data.local.MirrorDatabase,
    internal val authTokenStore: AuthTokenStore,
    private val walletRepository: WalletRepository,
    private val sessionManager: com.solrodor.app.utils.SessionManager,
    internal val chatRepositoryProvider: Provider<ChatRepository>,
    @ApplicationContext private val context: Context
) {

    // ── Configuration ─────────────────────────────────────────────────────────────

    private val scope      = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Time of the last successful own-profile fetch. While less than REFRESH_THROTTLE_MS has
     * passed, refreshProfile serves the stored row instead of calling the network; 0 disables the
     * throttle.
     */
    private var lastRefreshTime = 0L
    private val REFRESH_THROTTLE_MS = 5_000L

    /**
     * Clears all user-specific in-memory state whenever a new session starts,
     * so a previous user's data does not linger in this singleton.
     */
    init {
        // Registered once, at construction, for the lifetime of the singleton.
        sessionManager.registerOnNewSessionListener {
            clearCache()
        }
    }

    /**
     * Clears all user-specific in-memory state.
     *
     * Keeps schema & DB intact — only wipes in-memory session data.
     */
    fun clearData() {
        clearCache()
    }

    /**
     * Cache-clear shared by [clearData] and the session listener.
     */
    fun clearCache() {
        // 1. Unblock the refresh throttle so the next fetch is NOT suppressed
        lastRefreshTime = 0L
        // Together with nulling _friendsFlow below, this makes the next getFriendsList call go to
        // the network instead of serving the old list.
        friendsFetchedAt = 0L

        // 2. Clear reactive friends list
        _friendsFlow.value = null

        // 3. Clear public-profile in-memory cache
        publicProfileCache.clear()

        // 4. Reset all per-profile reactive flows to null
        _publicProfileFlows.values.forEach { it.value = null }

        // 5. Drop optimistic relationship overrides from the previous user
        relationshipOverrides.clear()

        // 6. Clear seeds from the previous user
        seedCache.clear()

        // 7. Invalidate any relationship-version subscribers
        _relationshipVersion.value++
    }
    /**
     * Both TTLs are 300000 ms. An entry younger than that is served as is; an older one is served
     * while a background refresh runs.
     */
    companion object {
        const val PROFILE_CACHE_TTL_MS = 5 * 60 * 1_000L // 5 minutes
        const val FRIENDS_CACHE_TTL_MS = 5 * 60 * 1_000L // 5 minutes
    }

    /**
     * The user's friends list, the single source for every relationship
     * check in this repository.
     *
     * - [friendUidSet] is derived from it for O(1) membership checks.
     * - Re-fetching: updated by [getFriendsList].
     * - New session: cleared by the [init] session listener.
     */
    private val _friendsFlow = MutableStateFlow<List<ProfileResponse>?>(null)
    /**
     * null means "not loaded" (start or cleared session), which getFriendsList treats as a
     * mandatory fetch. An empty list means loaded with no friends.
     */
    val friendsFlow: StateFlow<List<ProfileResponse>?> = _friendsFlow.asStateFlow()

    /** Pre-computed uid Set — recalculated only when the friends list changes. */
    val friendUidSet: StateFlow<Set<String>> = _friendsFlow
        .map { list -> list?.mapTo(HashSet()) { it.uid } ?: emptySet() }
        .stateIn(scope, SharingStarted.Eagerly, emptySet())

    /**
     * Holds the friends fetch currently running so concurrent callers await it; the fetch resets
     * it to null when it finishes, success or failure.
     */
    private val inFlightFriendsDeferred = AtomicReference<Deferred<List<ProfileResponse>>?>(null)

    // ── Cache ─────────────────────────────────────────────────────────────────────

    internal data class ProfileCacheEntry(
        val profile: PublicProfileResponse,
        val fetchedAt: Long
    )

    // LRU-bounded cache of public profiles
    internal val publicProfileCache  = Collections.synchronizedMap(
        object : LinkedHashMap<String, ProfileCacheEntry>(16, 0.75f, true) {
            // The third constructor argument, true, makes iteration follow access order, so each
            // get moves an entry to the end. After the 65th put, the least recently used uid is
            // evicted. The synchronizedMap wrapper makes single calls atomic, but a get followed
            // by a put is not one step.
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, ProfileCacheEntry>?): Boolean =
                size > 64
        }
    )
    /**
     * One flow per uid, created on first request. clearCache sets their values to null instead of
     * removing them, so collectors already attached keep receiving later updates.
     */
    private val _publicProfileFlows = ConcurrentHashMap<String, MutableStateFlow<PublicProfileResponse?>>()

    // ── In-flight deduplication ───────────────────────────────────────────────────
    internal val inFlightProfileJobs = ConcurrentHashMap<String, Deferred<PublicProfileResponse>>()
    /**
     * Optimistic relationship per uid. It beats the cached profile and the seed, but not the
     * friends list.
     */
    internal val relationshipOverrides = ConcurrentHashMap<String, Relationship>()

    /**
     * Partial profile data handed in by callers, such as from a list row, before a full profile is
     * loaded.
     */
    private val seedCache = ConcurrentHashMap<String, com.solrodor.app.data.models.ProfileSeed>()

    fun seedProfile(seed: com.solrodor.app.data.models.ProfileSeed) {
        seedCache[seed.uid] = seed
        
        // Apply optimistic relationship if explicitly provided
        if (seed.relationship != Relationship.UNKNOWN) {
            // UNKNOWN is not stored, so a seed without relationship data cannot mask what the
            // cache says.
            relationshipOverrides[seed.uid] = seed.relationship
        }
        
        // If nothing is cached yet, seed the public profile flow from the seed data
        if (publicProfileCache[seed.uid] == null) {
            // Builds a placeholder profile. Each relationship flag is true only for the matching
            // state and otherwise null, never false. For example, a PENDING_IN seed gives
            // isPendingIncoming=true with the other two null, so getRelationship never reads a
            // seed placeholder as NONE.
            val initialModel = PublicProfileResponse(
                uid = seed.uid,
                username = seed.username ?: "",
                avatarUrl = seed.avatarUrl,
                googleProfilePictureUrl = seed.googleProfilePictureUrl,
                isFriend = if (seed.relationship == Relationship.FRIEND) true else null,
                isPendingOutgoing = if (seed.relationship == Relationship.PENDING_OUT) true else null,
                isPendingIncoming = if (seed.relationship == Relationship.PENDING_IN) true else null
            )
            // The placeholder goes only into the flow, not into publicProfileCache, so a later
            // getPublicProfile still sees no cache entry and fetches.
            getPublicProfileFlowInternal(seed.uid).value = initialModel
        }
        
        // Needed because seedCache and relationshipOverrides are plain maps that
        // getRelationshipFlow cannot observe.
        _relationshipVersion.value++
    }

    /**
     * Bumped on every relationship change so relationship flows re-emit.
     */
    internal val _relationshipVersion = MutableStateFlow(0L)

    /**
     * First match wins, in this order: friends list, override, cached profile, seed, UNKNOWN.
     * Example: a uid in the friends list with an override of PENDING_OUT resolves to FRIEND.
     */
    fun getRelationship(uid: String): Relationship {
        // 1. Check live friend list (O(1) check)
        if (uid in friendUidSet.value) {
            return Relationship.FRIEND
        }

        // 2. Check optimistic local overrides (e.g. PENDING_OUT or PENDING_IN)
        relationshipOverrides[uid]?.let { return it }

        // 3. Check the public profile cache
        publicProfileCache[uid]?.profile?.let { profile ->
            if (profile.isFriend == true) return Relationship.FRIEND
            // PENDING_OUT is checked before PENDING_IN, so a profile with both flags true resolves
            // to PENDING_OUT.
            if (profile.isPendingOutgoing == true) return Relationship.PENDING_OUT
            if (profile.isPendingIncoming == true) return Relationship.PENDING_IN
            // NONE requires all three flags to be explicitly false. If isFriend is false and the
            // others are null, the cache gives no answer and the lookup falls through to the seed.
            if (profile.isFriend == false && profile.isPendingOutgoing == false && profile.isPendingIncoming == false) {
                return Relationship.NONE
            }
        }
        
        // 4. Return what we have in the seed (even if NONE), but lower priority than cache
        val seedRel = seedCache[uid]?.relationship
        // A seeded NONE is returned here, unlike an undecided cached profile.
        if (seedRel != null && seedRel != Relationship.UNKNOWN) {
            return seedRel
        }
        
        return Relationship.UNKNOWN
    }

    fun getRelationshipFlow(uid: String): kotlinx.coroutines.flow.Flow<Relationship> {
        // The three inputs are StateFlows, so combine emits as soon as it is collected. The lambda
        // ignores their values and re-reads everything through getRelationship, which also
        // consults the override and seed maps. That is why those maps bump _relationshipVersion.
        return kotlinx.coroutines.flow.combine(friendUidSet, getPublicProfileFlowInternal(uid), _relationshipVersion) { _, _, _ ->
            getRelationship(uid)
        }
    }

    /**
     * Overrides the relationship state locally and updates the cached profile
     * so the UI reacts instantly.
     */
    fun onFriendshipChanged(uid: String, newState: Relationship) {
        // The override is written before the version bump so the recomputation triggered by the
        // bump already sees it.
        relationshipOverrides[uid] = newState
        _relationshipVersion.value++ // Triggers flow recollection
        
        // Update the cached model so the UI reacts instantly.
        publicProfileCache[uid]?.let { cached ->
            val updatedProfile = cached.profile.copy(
                isFriend = newState == Relationship.FRIEND,
                isPendingOutgoing = newState == Relationship.PENDING_OUT,
                isPendingIncoming = newState == Relationship.PENDING_IN
            )
            // Keeps the original fetchedAt, so an optimistic edit does not extend the entry's TTL.
            publicProfileCache[uid] = ProfileCacheEntry(updatedProfile, cached.fetchedAt)
            getPublicProfileFlowInternal(uid).value = updatedProfile
        }

        // No relationship left: drop the user from the cached friends list.
        if (newState == Relationship.NONE) {
            // Only NONE edits the friends list; FRIEND does not add an entry, so a new friend
            // resolves through the override until the list is refetched. Restoring FRIEND here
            // does not re-add the user either, so removeFriend restores its list snapshot itself.
            _friendsFlow.value = _friendsFlow.value?.filterNot { it.uid == uid }
        }
    }

    // ── Reactive public-profile flow ──────────────────────────────────────────────

    fun getPublicProfileFlow(uid: String): StateFlow<PublicProfileResponse?> =
        getPublicProfileFlowInternal(uid).asStateFlow()

    /**
     * Kotlin's getOrPut on a ConcurrentMap inserts with putIfAbsent, so racing callers end up
     * holding the same flow instance.
     */
    internal fun getPublicProfileFlowInternal(uid: String): MutableStateFlow<PublicProfileResponse?> =
        _publicProfileFlows.getOrPut(uid) {
            // The new flow starts from the cached profile if one exists, otherwise null.
            MutableStateFlow(publicProfileCache[uid]?.profile)
        }

    // ── Public-profile fetch ──────────────────────────────────────────────────────

    suspend fun getPublicProfile(
        targetUid: String,
        forceRefresh: Boolean = false
    ): PublicProfileResponse {
        // Example with the 5-minute TTL: an entry fetched 2 minutes ago is returned as is. One
        // fetched 7 minutes ago is returned immediately and refreshed in the background. With
        // forceRefresh or no entry, the caller waits for the network.
        val now = System.currentTimeMillis()
        val cachedEntry = publicProfileCache[targetUid]
        val profileFlow = getPublicProfileFlowInternal(targetUid)

        if (!forceRefresh && cachedEntry != null) {
            if (now - cachedEntry.fetchedAt < PROFILE_CACHE_TTL_MS) {
                profileFlow.value = cachedEntry.profile
                return cachedEntry.profile
            }

            // The stale value is pushed to the flow before revalidating; the background fetch
            // overwrites it when it succeeds.
            profileFlow.value = cachedEntry.profile
            scope.launch {
                try {
                    fetchAndCachePublicProfile(targetUid)
                } catch (e: Exception) {
                    // A failed background refresh is only logged; the stale entry and flow value
                    // stay in place.
                    Log.e("ProfileRepo", "Silent revalidation failed for $targetUid: ${e.message}")
                }
            }
            return cachedEntry.profile
        }

        // Reached with forceRefresh or a cache miss. Network and API errors propagate to the
        // caller.
        return fetchAndCachePublicProfile(targetUid)
    }

    private suspend fun fetchAndCachePublicProfile(targetUid: String): PublicProfileResponse {
        // If a fetch is already in flight for this UID, reuse the existing Deferred.
        // Otherwise create exactly one new one atomically.
        val deferred = inFlightProfileJobs.computeIfAbsent(targetUid) {
            scope.async {
                try {
                    val response = api.getPublicProfile(targetUid)
                    if (!response.isSuccessful || response.body() == null) {
                        // A successful status with a null body is treated as an error as well.
                        throw ApiException(parseApiError(response))
                    }
                    val newProfile = response.body()!!
                    publicProfileCache[targetUid] = ProfileCacheEntry(newProfile, System.currentTimeMillis())
                    getPublicProfileFlowInternal(targetUid).value = newProfile
                    newProfile
                } finally {
                    // Removing the entry when the job ends, on success or failure, means failures
                    // are not cached: each awaiting caller gets the same exception, and the next
                    // call starts a new request.
                    inFlightProfileJobs.remove(targetUid)
                }
            }
        }
        return deferred.await()
    }

    /** Alias of [getPublicProfile] without forcing a refresh. */
    suspend fun getProfileView(targetUid: String): PublicProfileResponse =
        getPublicProfile(targetUid, forceRefresh = false)

    // ── Friends list helpers ──────────────────────────────────────────────────────

    private var friendsFetchedAt = 0L

    /**
     * Same serve-fresh, serve-stale-and-refresh, or fetch scheme as getPublicProfile, but timed by
     * friendsFetchedAt.
     */
    suspend fun getFriendsList(forceRefresh: Boolean = false): List<ProfileResponse> {
        val now = System.currentTimeMillis()
        val currentFriends = _friendsFlow.value

        if (!forceRefresh && currentFriends != null) {
            if (now - friendsFetchedAt < FRIENDS_CACHE_TTL_MS) {
                return currentFriends
            } else {
                scope.launch {
                    try {
                        fetchAndCacheFriendsList()
                    } catch (e: Exception) {
                        Log.e("ProfileRepo", "Silent friends revalidation failed: ${e.message}")
                    }
                }
                return currentFriends
            }
        }

        return fetchAndCacheFriendsList()
    }

    private suspend fun fetchAndCacheFriendsList(): List<ProfileResponse> {
        val existing = inFlightFriendsDeferred.get()
        // A finished Deferred is not reused, so a completed earlier fetch never answers a new
        // call.
        if (existing != null && existing.isActive) return existing.await()

        val newDeferred = scope.async {
            try {
                val response = api.getFriendsList()
                if (!response.isSuccessful || response.body() == null) {
                    throw ApiException(parseApiError(response))
                }
                val list = response.body()!!
                // The timestamp is set before the list is published, so a reader triggered by the
                // emission sees a fresh TTL.
                friendsFetchedAt = System.currentTimeMillis()
                _friendsFlow.value = list
                val myUid = authTokenStore.getUid()
                // For every friend, the canonical chat with the current user is marked open. This
                // is skipped when no uid is stored.
                if (myUid != null) {
                    list.forEach { friend ->
                        val chatId = chatRepositoryProvider.get().getCanonicalChatId(myUid, friend.uid)
                        chatRepositoryProvider.get().markChatOpen(chatId)
                    }
                }
                list
            } finally {
                inFlightFriendsDeferred.set(null)
            }
        }

        // Only the caller whose compareAndSet succeeds publishes its job. Another caller awaits
        // the one already published, or falls back to its own if that was cleared in between.
        if (inFlightFriendsDeferred.compareAndSet(null, newDeferred)) {
            return newDeferred.await()
        } else {
            return (inFlightFriendsDeferred.get() ?: newDeferred).await()
        }
    }

    // ─────────────────────────────────────────────────────────────────────────────

    fun getProfileFlow(uid: String): Flow<ProfileResponse?> =
        profileDao.getProfile(uid).map { it?.toResponse() }

    /**
     * The throttle applies only when a uid is known and a stored profile row exists; otherwise the
     * network is called. lastRefreshTime changes only on success, so a failed attempt never
     * throttles the next one.
     */
    suspend fun refreshProfile(): ProfileResponse {
        val currentTime = System.currentTimeMillis()
        val uid = authTokenStore.getUid()

        if (currentTime - lastRefreshTime < REFRESH_THROTTLE_MS && uid != null) {
            val existing = profileDao.getProfileOnce(uid)?.toResponse()
            if (existing != null) return existing
        }

        val response = api.getProfile()
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            lastRefreshTime = currentTime
            // The profile row is written first. Its posts are inserted in a single transaction,
            // with null posts stored as an empty list.
            profileDao.insertProfile(body.toEntity())
            if (uid != null) {
                database.withTransaction {
                    database.postDao().insertPosts(body.posts?.map { it.toEntity() } ?: emptyList())
                }
            }
            return body
        }
        throw ApiException(parseApiError(response))
    }

    /**
     * Goes through the same 5-second throttle, so two calls in quick succession can return the
     * stored row.
     */
    suspend fun getProfile(): ProfileResponse = refreshProfile()

    suspend fun updateProfile(request: UpdateProfileRequest): UpdateProfileResponse {
        val response = api.updateProfile(request)
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            // success=false or a missing profile returns the body unchanged without touching the
            // local row. Only an HTTP failure or empty body throws.
            if (body.success && body.profile != null) {
                // Without a stored uid, no local update happens.
                val uid = authTokenStore.getUid() ?: return body
                // Merges the server's values into the existing local row; if no row exists,
                // nothing is written. A null avatarUrl from the server keeps the current one.
                profileDao.getProfileOnce(uid)?.let { existing ->
                    val updated = existing.copy(
                        username  = body.profile.username,
                        bio       = body.profile.bio,
                        gender    = body.profile.gender,
                        birthday  = body.profile.birthday,
                        avatarUrl = body.profile.avatarUrl ?: existing.avatarUrl
                    )
                    profileDao.insertProfile(updated)
                }
            }
            return body
        }
        throw ApiException(parseApiError(response))
    }

    // ── Username ──────────────────────────────────────────────────────────────────

    suspend fun checkUsername(username: String): CheckUsernameResponse {
        val response = api.checkUsername(CheckUsernameRequest(username))
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(parseApiError(response))
    }

    // ── User search ───────────────────────────────────────────────────────────────

    suspend fun searchUsers(query: String): List<SearchUserDto> {
        val response = api.searchUsers(query)
        if (response.isSuccessful && response.body() != null) {
            val results = response.body()!!
            // Each result is stored one by one so it shows up in getRecentSearches.
            results.forEach { searchUserDao.insertSearchResult(it.toEntity()) }
            return results
        }
        // Unlike most calls here, an unsuccessful search returns an empty list instead of
        // throwing. Exceptions from the call itself still propagate.
        return emptyList()
    }

    fun getRecentSearches(): Flow<List<SearchUserDto>> =
        searchUserDao.getRecentSearches().map { it.map { e -> e.toDto() } }

    // ── Friend management ─────────────────────────────────────────────────────────

    suspend fun canRemoveFriend(targetUid: String): com.solrodor.app.data.models.CanRemoveFriendResponse {
        val response = api.canRemoveFriend(targetUid)
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(parseApiError(response))
    }

    suspend fun removeFriend(targetUid: String): Boolean {
        // Both the list and the relationship are captured before the optimistic NONE, because NONE
        // removes the user from the friends list.
        val snapshot = _friendsFlow.value
        val previousRelationship = getRelationship(targetUid)
        onFriendshipChanged(targetUid, Relationship.NONE)

        var confirmed = false
        return try {
            val response = api.removeFriend(RemoveFriendRequest(targetUid))
            if (response.isSuccessful && response.body() != null) {
                val success = response.body()!!.success
                if (!success) {
                    // Rollback restores the list first, then the relationship, so the friend is
                    // back in the list when flows recompute.
                    _friendsFlow.value = snapshot
                    onFriendshipChanged(targetUid, previousRelationship)
                } else {
                    confirmed = true
                    val myUid = authTokenStore.getUid()
                    if (myUid != null) {
                        val chatId = chatRepositoryProvider.get().getCanonicalChatId(myUid, targetUid)
                        chatRepositoryProvider.get().markChatClosed(chatId)
                    }
                    // Runs after confirmed is set, so if this refresh throws, the catch block
                    // rethrows without undoing a removal the server accepted.
                    refreshProfile()
                }
                success
            } else {
                _friendsFlow.value = snapshot
                onFriendshipChanged(targetUid, previousRelationship)
                // This path has already rolled back; the catch below applies the same values
                // again, which leaves the state unchanged.
                throw ApiException(parseApiError(response))
            }
        } catch (e: Exception) {
            if (!confirmed) {
                _friendsFlow.value = snapshot
                onFriendshipChanged(targetUid, previousRelationship)
            }
            throw e
        }
    }

    suspend fun getFriendsSince(targetUid: String): com.solrodor.app.data.models.FriendsSinceResponse {
        val response = api.getFriendsSince(targetUid)
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(parseApiError(response))
    }

    // ── Friend requests ───────────────────────────────────────────────────────────

    suspend fun sendMessageRequest(toUid: String, priceUSDT: Double = 1.0): Boolean {
        // The price is converted to thousandths of USDT: the default 1.0 becomes 1000, and 0.25
        // becomes 250.
        val costMilli  = Math.round(priceUSDT * 1_000.0).toLong()
        // A zero or negative cost skips the optimistic debit and leaves prevMilli null.
        val prevMilli  = if (costMilli > 0L) walletRepository.updateBalanceOptimistically(costMilli) else null
        val prevRel    = getRelationship(toUid)
        onFriendshipChanged(toUid, Relationship.PENDING_OUT)

        val res = try {
            // The target uid goes in the second argument here, while confirm and reject pass the
            // requester's uid in the first.
            api.sendMessageRequest(MessageRequestBody("", toUid))
        } catch (e: Exception) {
            onFriendshipChanged(toUid, prevRel)
            walletRepository.restoreBalance(prevMilli)
            throw e
        }
        if (res.isSuccessful && res.body() != null) {
            val body = res.body()!!
            if (body.success) {
                // On success, the balance reported by the server replaces the optimistic one.
                walletRepository.applyServerBalance(body.newBalanceMilli)
            } else {
                onFriendshipChanged(toUid, prevRel)
                walletRepository.restoreBalance(prevMilli)
            }
            return body.success
        }
        onFriendshipChanged(toUid, prevRel)
        walletRepository.restoreBalance(prevMilli)
        throw ApiException(parseApiError(res))
    }

    /**
     * Returns the server's chatId, which can be null even on success, or null when the server
     * reports success=false. It throws on HTTP failure.
     */
    suspend fun confirmMessageRequest(fromUid: String): String? {
        val prevRel = getRelationship(fromUid)
        onFriendshipChanged(fromUid, Relationship.FRIEND)
        
        val response = try {
            api.confirmMessageRequest(MessageRequestBody(fromUid, ""))
        } catch (e: Exception) {
            onFriendshipChanged(fromUid, prevRel)
            throw e
        }
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            if (body.success) {
                val myUid = authTokenStore.getUid()
                if (myUid != null) {
                    // If the server sends no chatId, the canonical id is used to mark the chat
                    // open, but only the server value is returned.
                    val chatId = body.chatId ?: chatRepositoryProvider.get().getCanonicalChatId(myUid, fromUid)
                    chatRepositoryProvider.get().markChatOpen(chatId)
                }
                refreshProfile()
                // The unread count is refreshed only after a confirmed accept.
                notificationRepository.refreshUnreadCount()
                return body.chatId
            } else {
                onFriendshipChanged(fromUid, prevRel)
                return null
            }
        }
        onFriendshipChanged(fromUid, prevRel)
        throw ApiException(parseApiError(response))
    }

    suspend fun rejectMessageRequest(fromUid: String): Boolean {
        val prevRel = getRelationship(fromUid)
        onFriendshipChanged(fromUid, Relationship.NONE)
        
        val response = try {
            api.rejectMessageRequest(MessageRequestBody(fromUid, ""))
        } catch (e: Exception) {
            onFriendshipChanged(fromUid, prevRel)
            throw e
        }
        if (response.isSuccessful && response.body() != null) {
            val success = response.body()!!.success
            // success=false restores the previous relationship and returns false instead of
            // throwing.
            if (success) notificationRepository.refreshUnreadCount() else onFriendshipChanged(fromUid, prevRel)
            return success
        }
        onFriendshipChanged(fromUid, prevRel)
        throw ApiException(parseApiError(response))
    }

    suspend fun listIncomingRequests(): List<IncomingMessageRequest> {
        val response = api.listIncomingRequests()
        if (response.isSuccessful && response.body() != null) {
            val result = response.body()!!.requests
            // Incoming requests are also stored as notifications, which getNotificationsFlow then
            // emits.
            notificationDao.insertNotifications(result.map { it.toEntity() })
            return result
        }
        throw ApiException(parseApiError(response))
    }

    fun getNotificationsFlow(): Flow<List<com.solrodor.app.data.local.entities.NotificationEntity>> =
        notificationDao.getAllNotifications()

    /**
     * Returns the body or throws ApiException, like the other fetch helpers.
     */
    suspend fun getRequestStatus(targetUid: String): RequestStatusResponse = api.getRequestStatus(targetUid)
        .let { if (it.isSuccessful && it.body() != null) it.body()!! else throw ApiException(parseApiError(it)) }

    suspend fun checkFriendStatus(targetUid: String): Boolean {
        val response = api.checkFriendStatus(targetUid)
        // Any unsuccessful response counts as "not friends" instead of throwing.
        return if (response.isSuccessful && response.body() != null) response.body()?.friend == true else false
    }

    suspend fun cancelMessageRequest(requestId: String, targetUid: String? = null): Boolean {
        // Relationship state is touched only when targetUid is given. getRelationship never
        // returns null, so prevRel is set exactly when targetUid is.
        val prevRel = if (targetUid != null) getRelationship(targetUid) else null
        if (targetUid != null) onFriendshipChanged(targetUid, Relationship.NONE)
        
        val response = try {
            api.cancelMessageRequest(mapOf("requestId" to requestId))
        } catch (e: Exception) {
            if (targetUid != null && prevRel != null) onFriendshipChanged(targetUid, prevRel)
            throw e
        }
        if (response.isSuccessful && response.body() != null) {
            val success = response.body()!!.success
            if (success) notificationRepository.refreshUnreadCount() else if (targetUid != null && prevRel != null) onFriendshipChanged(targetUid, prevRel)
            return success
        }
        if (targetUid != null && prevRel != null) onFriendshipChanged(targetUid, prevRel)
        throw ApiException(parseApiError(response))
    }

    // ── Misc ──────────────────────────────────────────────────────────────────────

    suspend fun giftPost(postId: String, reactionType: String, targetUid: String? = null): Int {
        // Case-insensitive: "epic" costs 0.30, "inspiring" or "inspire" costs 0.20, and any other
        // type costs 0.10. That gives debits of 300, 200 or 100 thousandths, so costMilli is
        // always positive.
        val costUSDT   = when (reactionType.lowercase()) { "epic" -> 0.30; "inspiring", "inspire" -> 0.20; else -> 0.10 }
        val costMilli  = Math.round(costUSDT * 1_000.0).toLong()
        val prevMilli  = if (costMilli > 0) walletRepository.updateBalanceOptimistically(costMilli) else null

        val response = try {
            api.giftPostById(postId, com.solrodor.app.data.models.GiftPostRequest(postId, reactionType))
        } catch (e: Exception) {
            walletRepository.restoreBalance(prevMilli)
            throw e
        }

        if (!response.isSuccessful || response.body() == null) {
            walletRepository.restoreBalance(prevMilli)
            throw ApiException(parseApiError(response))
        }
        val body = response.body()!!
        if (!body.success) {
            walletRepository.restoreBalance(prevMilli)
            // A rejected gift restores the balance and returns the server's count, or 0 if none is
            // sent.
            return body.giftsCount ?: 0
        }
        walletRepository.applyServerBalance(body.newBalanceMilli)

        val updatedCount = body.giftsCount ?: 0
        // The local post row gets the new count and this user's reaction.
        database.postDao().updateGiftResult(postId, updatedCount, reactionType)

        // Also update the public profile cache if we have the targetUid
        if (targetUid != null) {
            // The cached public profile is patched only when targetUid is given and that profile
            // is cached. Its fetchedAt stays the same.
            publicProfileCache[targetUid]?.let { cached ->
                val updatedPosts = cached.profile.posts?.map { post ->
                    if (post.id == postId) {
                        post.copy(
                            myReaction = reactionType,
                            giftsCount = updatedCount
                        )
                    } else {
                        post
                    }
                }
                
                val updatedProfile = cached.profile.copy(posts = updatedPosts)
                publicProfileCache[targetUid] = ProfileCacheEntry(updatedProfile, cached.fetchedAt)
                getPublicProfileFlowInternal(targetUid).value = updatedProfile
            }
        }

        return updatedCount
    }

    suspend fun getSettings(): UserSettings {
        val response = api.getSettings()
        if (response.isSuccessful && response.body() != null) return response.body()!!
        throw ApiException(parseApiError(response))
    }

    suspend fun updateSettings(settings: UserSettings): UserSettings {
        val response = api.updateSettings(settings)
        // A successful response still throws when the nested settings object is missing.
        if (response.isSuccessful && response.body()?.settings != null) return response.body()!!.settings!!
        throw ApiException(parseApiError(response))
    }

    /**
     * Never throws except on cancellation. Every outcome is returned as a DeleteResult: an error
     * response becomes ApiError with a message formatted through ErrorMapper, a success=false or
     * missing body becomes a generic ApiError, and NoInternetException becomes NetworkError.
     */
    suspend fun deleteAccount(): com.solrodor.app.data.models.DeleteResult {
        return try {
            val response = api.deleteAccount(mapOf("confirm" to "DELETE"))
            if (response.isSuccessful) {
                if (response.body()?.success == true) {
                    com.solrodor.app.data.models.DeleteResult.Success
                } else {
                    com.solrodor.app.data.models.DeleteResult.ApiError("Backend reported failure to delete account")
                }
            } else {
                val apiErr = parseApiError(response)
                val msg = com.solrodor.app.data.network.ErrorMapper.getFormattedMessage(context, apiErr)
                com.solrodor.app.data.models.DeleteResult.ApiError(msg)
            }
        } catch (_: com.solrodor.app.data.network.NoInternetException) {
            com.solrodor.app.data.models.DeleteResult.NetworkError
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being turned into an
            // ApiError by the catch-all below.
            throw e
        } catch (e: Exception) {
            com.solrodor.app.data.models.DeleteResult.ApiError(e.message ?: "Unexpected error during account deletion")
        }
    }
}
