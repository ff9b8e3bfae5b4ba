package com.solrodor.app.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracks the signed-in session. A new session starts when a user signs in ([saveUid] stores a uid
 * that was not stored) and when the app comes back after [SESSION_TIMEOUT_MS] in the background;
 * the listeners then drop per-session caches.
 */
@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private var backgroundedAt: Long? = null

    // Held here because SharedPreferences keeps its listeners only weakly.
    private val uidListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == KEY_UID && prefs.getString(KEY_UID, null) != null) startNewSession()
    }

    init {
        prefs(context).registerOnSharedPreferenceChangeListener(uidListener)
    }

    fun registerOnNewSessionListener(listener: () -> Unit) {
        listeners += listener
    }

    fun isLoggedIn(): Boolean = prefs(context).getString(KEY_UID, null) != null

    /**
     * Runs [onNewSession] after the listeners when the time in the background ended the session.
     */
    fun onAppForegrounded(onNewSession: () -> Unit) {
        val since = backgroundedAt
        backgroundedAt = null
        if (since != null && isLoggedIn() && System.currentTimeMillis() - since >= SESSION_TIMEOUT_MS) {
            startNewSession()
            onNewSession()
        }
    }

    fun onAppBackgrounded() {
        backgroundedAt = System.currentTimeMillis()
    }

    /**
     * The socket refused the token: a fresh one is fetched for the next connect.
     */
    fun handleWsUnauthorized() {
        Log.w("SessionManager", "WebSocket unauthorized; refreshing the ID token")
        FirebaseAuth.getInstance().currentUser?.getIdToken(true)
    }

    private fun startNewSession() = listeners.forEach { it() }

    companion object {
        const val SESSION_TIMEOUT_MS = 30 * 60 * 1000L
        private const val PREFS = "session"
        private const val KEY_UID = "uid"

        private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        fun saveUid(context: Context, uid: String) {
            prefs(context).edit().putString(KEY_UID, uid).apply()
        }

        fun clearSession(context: Context) {
            prefs(context).edit().remove(KEY_UID).apply()
        }
    }
}
