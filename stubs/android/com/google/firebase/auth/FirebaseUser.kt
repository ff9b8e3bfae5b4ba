// Stand-in for Firebase Authentication's FirebaseUser and GetTokenResult (firebase-auth is not
// served here). Its ID token is an unsigned JWT {"iss":"stand-in-firebase","sub":uid,"email",
// "name","iat"}, see README "Sign-in tokens of the stand-ins".
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.util.Base64

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
    val displayName: String?
) {
    /** A fresh token on every call, so [forceRefresh] needs no cache to bypass. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        val claims = JSONObject().put("iss", "stand-in-firebase").put("sub", uid).put("email", email)
            .put("name", displayName).put("iat", System.currentTimeMillis() / 1000)
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        return Tasks.forResult(GetTokenResult("$header.${encoder.encodeToString(claims.toString().toByteArray())}."))
    }

    /** Deleting the account signs it out. */
    fun delete(): Task<Void?> {
        if (auth.currentUser === this) auth.setUser(null)
        return Tasks.forResult(null)
    }
}

class GetTokenResult(val token: String?)
