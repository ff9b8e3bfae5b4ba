/*
 * Adds the bearer token and session id header to backend requests, and recovers from a 401 by
 * refreshing the token once and replaying the request. Auth endpoints and other hosts pass through
 * untouched. A single ReentrantLock on this singleton serializes the refresh, so requests that hit
 * 401 together do not each force their own refresh. If no token can be obtained, a Logout event is
 * sent on AuthEventBus.
 */
package com.solrodor.app.data.network

import android.util.Log

import com.solrodor.app.auth.AuthEvent
import com.solrodor.app.auth.AuthEventBus

import java.util.concurrent.locks.ReentrantLock

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.Interceptor
import okhttp3.Response

@Singleton
class AuthInterceptor @Inject constructor(
    private val authTokenStore: AuthTokenStore,
    private val authTokenProvider: AuthTokenProvider,
    private val authEventBus: AuthEventBus
) : Interceptor {

    /**
     * Held only around 401 handling; the null-token path also waits on it, so it reads the token
     * again after a refresh that is already running has finished.
     */
    private val refreshLock = ReentrantLock()

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val path = originalRequest.url.encodedPath

        // Bypass auth header injection and 401 handling for auth endpoints
        // and external requests
        if (path.contains("/auth/google") || path.contains("/auth/refresh") || path.contains("/auth/logout")) {
            return chain.proceed(originalRequest)
        }

        val host = originalRequest.url.host
        // Hosts other than these and the one ServerSetting names, such as the identity toolkit call
        // in ApiService, get neither the token nor the session header.
        if (!host.contains("workers.dev") && !host.contains("backendhost1") && host != ServerSetting.host) {
            return chain.proceed(originalRequest)
        }

        // This blocks the OkHttp thread until the provider answers.
        var idToken = authTokenProvider.getBlockingIdToken()
        val sessionId = authTokenStore.getSessionId()

        val isAvailabilityCheck = path.contains("/username/check")

        // Retry logic: token is null although the user is logged in
        if (idToken == null && !isAvailabilityCheck && authTokenStore.isLoggedIn) {
            var attempts = 0
            while (idToken == null && attempts < 3) {
                attempts += 1
                Log.w("AuthInterceptor", "Token null but isLoggedIn true. Retrying token fetch... (Attempt $attempts)")
                Thread.sleep(500L)
                idToken = authTokenProvider.getBlockingIdToken()
            }
            // Wait for refresh lock if held, then re-evaluate once
            if (idToken == null && refreshLock.isLocked) {
                Log.i("AuthInterceptor", "Token null but refresh in progress. Waiting for lock: $path")
                refreshLock.lock()
                try {
                    idToken = authTokenProvider.getBlockingIdToken()
                } finally {
                    refreshLock.unlock()
                }
            }
        }

        val requestBuilder = originalRequest.newBuilder()
        // An Authorization header the caller already set is kept.
        if (idToken != null && originalRequest.header("Authorization") == null) {
            requestBuilder.header("Authorization", "Bearer $idToken")
        }
        // Paths containing /connect never get X-Session-Id, either here or on the retry.
        if (sessionId != null && !path.contains("/connect")) {
            requestBuilder.header("X-Session-Id", sessionId)
        }

        val request = requestBuilder.build()
        val response = chain.proceed(request)

        if (response.code == 401 && !isAvailabilityCheck) {
            Log.w("AuthInterceptor", "401 Unauthorized for path: $path. Synchronizing refresh...")
            // The 401 response is closed before the retry so its connection is released.
            response.close()

            refreshLock.lock()
            try {
                var freshToken = authTokenProvider.getBlockingIdToken()
                // For example, if the request went out with token A and the provider now returns
                // B, another thread has already refreshed, so B is reused and no forced refresh is
                // made.
                val tokenInRequest = request.header("Authorization")?.removePrefix("Bearer ")

                if (freshToken != null && freshToken != tokenInRequest) {
                    // Another thread refreshed while we were waiting for the lock
                    Log.i("AuthInterceptor", "Token already refreshed by another thread. Retrying: $path")
                } else {
                    // We got the lock and need to refresh
                    Log.i("AuthInterceptor", "Attempting forced refresh for: $path")
                    freshToken = authTokenProvider.getBlockingIdToken(true)
                }

                if (freshToken != null) {
                    // The retry is built from originalRequest so the stale Authorization header is
                    // replaced, and the session id is read again in case the refresh changed it.
                    val newRequest = originalRequest.newBuilder()
                        .header("Authorization", "Bearer $freshToken")
                        .apply {
                            val newSessionId = authTokenStore.getSessionId()
                            if (newSessionId != null && !path.contains("/connect")) {
                                header("X-Session-Id", newSessionId)
                            }
                        }
                        .build()
                    // The request is retried only once; a second 401 is returned to the caller as
                    // it is.
                    return chain.proceed(newRequest)
                } else {
                    Log.w("AuthInterceptor", "Forced refresh failed. Emitting Logout.")
                    authEventBus.tryEmit(AuthEvent.Logout)
                    // After the Logout is emitted, the unrefreshed request is sent again and that
                    // response is returned.
                    return chain.proceed(request)
                }
            } finally {
                refreshLock.unlock()
            }
        }

        return response
    }
}
