package com.solrodor.app.data.network

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.tasks.await

/**
 * Provides a fresh Firebase ID token for the current user.
 */
@Singleton
class AuthTokenProvider @Inject constructor(private val auth: FirebaseAuth) {
    /**
     * Get a fresh ID token. Suspend version for coroutine contexts.
     */
    suspend fun getFreshIdToken(forceRefresh: Boolean = false): String? {
        val user = auth.currentUser ?: return null
        return try {
            user.getIdToken(forceRefresh).await().token
        } catch (e: Exception) {
            // Failures are logged and mapped to null, so callers cannot tell them apart from being
            // signed out.
            Log.e("AuthTokenProvider", "Failed to get ID token: ${e.message}")
            null
        }
    }

    /**
     * Blocking version for callers that can't suspend.
     * Polls the Tasks API for up to about five seconds.
     */
    fun getBlockingIdToken(forceRefresh: Boolean = false): String? {
        val user = auth.currentUser ?: return null
        return try {
            val task = user.getIdToken(forceRefresh)
            // Poll until complete or the attempts run out
            var attempts = 0
            // Polls up to 50 times at 100 ms, so it blocks the calling thread for at most about 5
            // s.
            while (!task.isComplete && attempts < 50) {
                Thread.sleep(100)
                attempts++
            }
            // Both a timed-out and a failed task give null; the result is only read after success.
            if (task.isSuccessful) task.result?.token else null
        } catch (e: Exception) {
            Log.e("AuthTokenProvider", "Blocking token fetch failed: ${e.message}")
            null
        }
    }
}
