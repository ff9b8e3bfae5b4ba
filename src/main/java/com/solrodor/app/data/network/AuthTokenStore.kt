package com.solrodor.app.data.network

import com.solrodor.app.data.local.PreferenceStorage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Centralized auth state for the Mirror app.
 *
 * PreferenceStorage is the source of truth; an in-memory copy is kept
 * synced via background coroutines so reads don't need to suspend.
 */
@Singleton
class AuthTokenStore @Inject constructor(private val preferenceStorage: PreferenceStorage) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // In-memory cache for fast, synchronous access
    @Volatile private var cachedRefreshToken: String? = null
    @Volatile private var cachedSessionId: String? = null
    @Volatile private var cachedUid: String? = null
    @Volatile private var cachedDeviceId: String? = null

    /**
     * The collectors start asynchronously, so right after construction the cached values can still
     * be null and isLoggedIn can read false.
     */
    init {
        // Keep the cache in sync with PreferenceStorage
        scope.launch {
            preferenceStorage.refreshToken.collect { cachedRefreshToken = it }
        }
        scope.launch {
            preferenceStorage.sessionId.collect { cachedSessionId = it }
        }
        scope.launch {
            preferenceStorage.userUid.collect { cachedUid = it }
        }
        // Load deviceId synchronously
        runBlocking {
            cachedDeviceId = preferenceStorage.getDeviceId()
        }
    }

    /** Device ID, read from PreferenceStorage when not cached */
    val deviceId: String
        get() = cachedDeviceId ?: runBlocking {
            val id = preferenceStorage.getDeviceId()
            cachedDeviceId = id
            id
        }

    /**
     * The cache is set before persisting, so reads see the new values at once, even while the
     * write is still blocking.
     */
    fun saveAuthData(refreshToken: String, sessionId: String, uid: String) {
        cachedRefreshToken = refreshToken
        cachedSessionId = sessionId
        cachedUid = uid
        // Persist to PreferenceStorage
        runBlocking {
            preferenceStorage.saveAuthData(refreshToken, sessionId, uid)
        }
    }

    fun getRefreshToken(): String? = cachedRefreshToken
    /**
     * Always null; no ID token is held in this store.
     */
    fun getIdToken(): String? = null
    fun getSessionId(): String? = cachedSessionId
    fun getUid(): String? = cachedUid

    fun clear() {
        cachedRefreshToken = null
        cachedSessionId = null
        cachedUid = null
        runBlocking {
            preferenceStorage.clearAuthData()
        }
    }

    /**
     * Login state depends only on the uid, not on the refresh token or session ID.
     */
    val isLoggedIn: Boolean get() = cachedUid != null
}
