// Stand-in for Firebase Authentication's FirebaseAuthRecentLoginRequiredException (firebase-auth is
// not served here). The stand-in never requires a recent sign-in, so nothing throws it.
package com.google.firebase.auth

class FirebaseAuthRecentLoginRequiredException(message: String) : Exception(message)
