// Stand-in for Firebase Authentication's GoogleAuthProvider and AuthCredential (firebase-auth is
// not served here): the credential only carries the Google ID token to FirebaseAuth.
package com.google.firebase.auth

class AuthCredential internal constructor(val idToken: String, val accessToken: String?)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String, accessToken: String?): AuthCredential = AuthCredential(idToken, accessToken)
}
