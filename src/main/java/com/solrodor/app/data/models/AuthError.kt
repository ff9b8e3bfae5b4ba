/*
 * Authentication failures: either a general one with a message, or one requiring reauthentication.
 */
package com.solrodor.app.data.models

sealed class AuthError : Exception() {
    data class General(val msg: String) : AuthError()
    object ReauthRequired : AuthError()
}
