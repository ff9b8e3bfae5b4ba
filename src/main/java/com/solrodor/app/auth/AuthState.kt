/*
 * Sign-in states moving Idle, Loading, then Success with uid and token, or Error.
 */
package com.solrodor.app.auth

sealed class AuthState {
    object Idle : AuthState()
    object Loading : AuthState()
    data class Success(val uid: String, val idToken: String, val isNewUser: Boolean) : AuthState()
    data class Error(val message: String) : AuthState()
}
