/*
 * Handles sign-in with a Google ID token and the full sign-out teardown for the app's account
 * session. googleAuth sends the token to the backend, stores the refresh token, session id and uid
 * it returns, and wipes cached rows first when the account is new. logout runs in a fixed order: a
 * time-limited server logout, then live chat and call services are stopped, then database tables,
 * stored tokens and in-memory repository caches are cleared, and finally Firebase sign-out and FCM
 * token deletion. wipeLocalDataForUser shares most of that cache clearing but leaves tokens in
 * place.
 */
package com.solrodor.app.data.repository

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import coil.Coil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.messaging.FirebaseMessaging
import com.solrodor.app.data.local.MirrorDatabase
import com.solrodor.app.data.local.PreferenceStorage
import com.solrodor.app.data.models.ApiException
import com.solrodor.app.data.models.AuthError
import com.solrodor.app.data.models.AuthGoogleRequest
import com.solrodor.app.data.models.AuthHonoResponse
import com.solrodor.app.data.network.ApiService
import com.solrodor.app.data.network.AuthTokenStore
import com.solrodor.app.data.network.parseApiError
import com.solrodor.app.network.ChatConnectionManager
import com.solrodor.app.network.ChatWebSocketClient
import com.solrodor.app.push.CallSignalingManager
import com.solrodor.app.push.DeviceTokenRegistrationWorker
import com.solrodor.app.service.CallService
import com.solrodor.app.utils.SessionManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.tasks.await

/**
 * Singleton so every caller shares one isLoggingOut flag and the same injected repositories whose
 * caches it clears. FeedRepository comes through a Provider and is only resolved when its data is
 * cleared.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: ApiService,
    private val authTokenStore: AuthTokenStore,
    private val preferenceStorage: PreferenceStorage,
    private val firebaseAuth: FirebaseAuth,
    private val database: MirrorDatabase,
    private val chatRepository: ChatRepository,
    private val notificationRepository: NotificationRepository,
    private val profileRepository: ProfileRepository,
    private val feedRepositoryProvider: Provider<FeedRepository>,
    private val walletRepository: WalletRepository,
    private val mediaCardRepository: MediaCardRepository,
    private val chatConnectionManager: ChatConnectionManager,
    private val chatWebSocketClient: ChatWebSocketClient,
    private val callSignalingManager: CallSignalingManager,
    @ApplicationContext private val context: Context
) {
    // Guards against concurrent logout runs
    private var isLoggingOut = false

    /**
     * Returns the backend payload on success. On an HTTP error or an empty body it throws
     * ApiException, and any network exception propagates to the caller.
     */
    suspend fun googleAuth(idToken: String): AuthHonoResponse {
        val deviceId = authTokenStore.deviceId
        Log.i("AuthRepository", "googleAuth: Initiating Retrofit call. deviceId=$deviceId")
        // The stored device id is sent with the token, so the returned session is tied to this
        // install.
        val body = AuthGoogleRequest(
            idToken = idToken,
            deviceId = deviceId,
            platform = "android"
        )
        try {
            val resp = api.googleAuth(body)
            Log.i("AuthRepository", "googleAuth: Network response received. Code=${resp.code()}")
            if (resp.isSuccessful && resp.body() != null) {
                val payload = resp.body()!!
                Log.i("AuthRepository", "googleAuth: Success. Token issued for uid=${payload.uid}")
                // The wipe runs before the new credentials are saved, so cached rows for this uid
                // are gone before the session becomes active.
                if (payload.isNewAccount) {
                    Log.i("AuthRepository", "googleAuth: isNewAccount=true. Wiping local data for uid=${payload.uid}")
                    wipeLocalDataForUser(payload.uid)
                }
                authTokenStore.saveAuthData(payload.refreshToken, payload.sessionId, payload.uid)
                SessionManager.saveUid(context, payload.uid)
                // Enqueued only after the uid is saved in both authTokenStore and SessionManager.
                DeviceTokenRegistrationWorker.enqueue(context)
                return payload
            } else {
                // Non-2xx responses, and 2xx responses with no body, are both turned into an
                // ApiException carrying the parsed error.
                val err = parseApiError(resp)
                Log.e("AuthRepository", "googleAuth: API Error: ${err.fallbackMessage}")
                throw ApiException(err)
            }
        } catch (e: Exception) {
            // The ApiException thrown just above also lands here, so it is logged a second time
            // and rethrown unchanged.
            Log.e("AuthRepository", "googleAuth: Exception occurred during Retrofit execution", e)
            throw e
        }
    }

    /**
     * A call made while another logout is still running returns at once without waiting for it.
     * The local clearing steps run even when the server call fails.
     */
    suspend fun logout() {
        if (isLoggingOut) return
        isLoggingOut = true
        try {
            try {
                // If the server takes longer than 3000 ms the block returns null and logout
                // carries on. Other failures are caught below, so the local cleanup is never
                // blocked by the network.
                withTimeoutOrNull(3000) {
                    api.logout()
                }
            } catch (e: Exception) {
                Log.e("AuthRepo", "Logout network call failed or timed out", e)
            }
            
            // Each teardown group has its own try, so a failure stopping sockets or calls does not
            // prevent the database and token clearing that follows.
            try {
                chatConnectionManager.setTargetChat(null)
                chatWebSocketClient.disconnect()
                CallService.stop(context)
                callSignalingManager.stopRingingAndVibration()
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancelAll()
            } catch (e: Exception) {
                Log.e("AuthRepo", "Error stopping connections or call services", e)
            }

            withContext(Dispatchers.IO) {
                // The catch sits inside the transaction block, so the block still ends normally.
                // Deletes that ran before a failing statement are committed rather than rolled
                // back. The chats and messages tables are not in this list.
                database.runInTransaction {
                    try {
                        database.compileStatement("DELETE FROM posts").use { it.execute() }
                        database.compileStatement("DELETE FROM profiles").use { it.execute() }
                        database.compileStatement("DELETE FROM notifications").use { it.execute() }
                        database.compileStatement("DELETE FROM search_results").use { it.execute() }
                        database.compileStatement("DELETE FROM remote_keys").use { it.execute() }
                        database.compileStatement("DELETE FROM notification_remote_keys").use { it.execute() }
                        database.compileStatement("DELETE FROM hidden_posts").use { it.execute() }
                    } catch (e: Exception) {
                        Log.e("AuthRepo", "Error clearing non-chat tables", e)
                    }
                }

                // Stored tokens, auth prefs, FCM registration and the SessionManager uid are
                // cleared before the repositories' in-memory caches.
                authTokenStore.clear()
                preferenceStorage.clearAuthData()
                preferenceStorage.clearFcmRegistration()
                SessionManager.clearSession(context)
                
                chatRepository.clearData()
                notificationRepository.clearData()
                profileRepository.clearData()
                feedRepositoryProvider.get().clearData()
                walletRepository.clearCache()
                mediaCardRepository.clearData()
                try {
                    // memoryCache and diskCache are nullable, so an image loader built without one
                    // of them is simply skipped.
                    val loader = Coil.imageLoader(context)
                    loader.memoryCache?.clear()
                    loader.diskCache?.clear()
                } catch (e: Exception) {
                    Log.e("AuthRepo", "Failed to clear image cache", e)
                }
            }
            
            try {
                // Signing out of Firebase and clearing Credential Manager state happen together,
                // so a failure in either is logged once and logout goes on to delete the token.
                firebaseAuth.signOut()
                val credentialManager = CredentialManager.create(context)
                credentialManager.clearCredentialState(ClearCredentialStateRequest())
            } catch (e: Exception) {
                Log.e("AuthRepo", "Failed to clear credential state or sign out Firebase", e)
            }
            
            try {
                // await suspends until the FCM token deletion task completes. Its failure is
                // logged and does not abort logout.
                FirebaseMessaging.getInstance().deleteToken().await()
            } catch (e: Exception) {
                Log.e("AuthRepo", "Failed to delete FCM token", e)
            }
        } finally {
            // Resetting in finally lets a later logout run even if this one was cancelled or
            // threw.
            isLoggingOut = false
        }
    }

    /**
     * Removes rows owned by the given uid from chats, messages, posts, profiles and
     * search_results, and clears notifications and hidden_posts completely. It then resets the
     * same repository caches and image caches as logout, without touching stored tokens or
     * Firebase state.
     */
    suspend fun wipeLocalDataForUser(uid: String): Unit = withContext(Dispatchers.IO) {
        database.runInTransaction {
            try {
                // The affected-row count from executeUpdateDelete is discarded. A uid with no rows
                // simply deletes nothing.
                database.compileStatement("DELETE FROM chats WHERE ownerUid = ?").use { it.bindString(1, uid); it.executeUpdateDelete() }
                database.compileStatement("DELETE FROM messages WHERE ownerUid = ?").use { it.bindString(1, uid); it.executeUpdateDelete() }
                database.compileStatement("DELETE FROM posts WHERE uid = ?").use { it.bindString(1, uid); it.executeUpdateDelete() }
                database.compileStatement("DELETE FROM profiles WHERE uid = ?").use { it.bindString(1, uid); it.executeUpdateDelete() }
                database.compileStatement("DELETE FROM notifications").use { it.execute() }
                database.compileStatement("DELETE FROM search_results WHERE uid = ?").use { it.bindString(1, uid); it.executeUpdateDelete() }
                database.compileStatement("DELETE FROM hidden_posts").use { it.execute() }
            } catch (e: Exception) {
                Log.e("AuthRepo", "Error wiping local data for uid=$uid", e)
            }
        }

        chatRepository.clearData()
        notificationRepository.clearData()
        profileRepository.clearData()
        feedRepositoryProvider.get().clearData()
        walletRepository.clearCache()
        mediaCardRepository.clearData()
        try {
            val loader = Coil.imageLoader(context)
            loader.memoryCache?.clear()
            loader.diskCache?.clear()
        } catch (e: Exception) {
            Log.e("AuthRepo", "Failed to clear image cache", e)
        }
    }

    /**
     * With no signed-in Firebase user there is nothing to delete, so the result is success. A
     * FirebaseAuthRecentLoginRequiredException becomes AuthError.ReauthRequired so the caller can
     * prompt for sign-in again. Any other exception becomes AuthError.General, using a fixed
     * message when the exception has none.
     */
    suspend fun deleteFirebaseUser(): Result<Unit> = withContext(Dispatchers.IO) {
        val user = firebaseAuth.currentUser ?: return@withContext Result.success(Unit)
        try {
            user.delete().await()
            Log.i("AuthRepo", "Firebase account deleted successfully")
            Result.success(Unit)
        } catch (e: FirebaseAuthRecentLoginRequiredException) {
            Log.w("AuthRepo", "Firebase delete failed: Re-auth required")
            Result.failure(AuthError.ReauthRequired)
        } catch (e: Exception) {
            Log.e("AuthRepo", "Firebase delete failed", e)
            Result.failure(AuthError.General(e.message ?: "Failed to delete Firebase account"))
        }
    }

    /**
     * Runs the complete logout, including the server call, Firebase sign-out and FCM token
     * deletion, not just local cleanup.
     */
    suspend fun clearLocalSession(): Unit = withContext(Dispatchers.IO) {
        logout()
    }

    /**
     * These read straight from authTokenStore, so after logout has cleared it they reflect the
     * signed-out state.
     */
    fun getDeviceId(): String = authTokenStore.deviceId
    fun isLoggedIn(): Boolean = authTokenStore.isLoggedIn
    fun getUid(): String? = authTokenStore.getUid()
}
