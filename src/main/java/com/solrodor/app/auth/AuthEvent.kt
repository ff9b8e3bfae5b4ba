/*
 * Sealed authentication events; Logout is a singleton object with no payload.
 */
package com.solrodor.app.auth

sealed class AuthEvent {
    object Logout : AuthEvent()
}
