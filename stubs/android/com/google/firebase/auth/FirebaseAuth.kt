// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth is not served here; sign-in
// is a service that is not rebuilt). It signs in with a stand-in Google ID token (an unsigned JWT,
// see README "Sign-in tokens of the stand-ins") and keeps the user for the life of the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.Base64

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Reads the claims of the Google ID token in [credential]; the user's uid is `fb_<sub>`. */
    fun signInWithCredential(credential: AuthCredential): Task<FirebaseUser> {
        return try {
            val claims = JSONObject(String(Base64.getUrlDecoder().decode(credential.idToken.split('.')[1])))
            val user = FirebaseUser(this, "fb_" + claims.getString("sub"), claims.optString("email").ifEmpty { null },
                claims.optString("name").ifEmpty { null })
            setUser(user)
            Tasks.forResult(user)
        } catch (e: Exception) {
            Tasks.forException(IllegalArgumentException("Invalid Google ID token", e))
        }
    }

    fun signOut() = setUser(null)

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners += listener }
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners -= listener }
    }

    internal fun setUser(user: FirebaseUser?) {
        currentUser = user
        synchronized(listeners) { listeners.toList() }.forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
