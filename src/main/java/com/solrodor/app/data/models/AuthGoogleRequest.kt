/*
 * Google sign-in request body; either token may be null, and platform defaults to "android".
 */
package com.solrodor.app.data.models

data class AuthGoogleRequest(
    val idToken: String? = null,
    val accessToken: String? = null,
    val deviceId: String,
    val platform: String = "android"
)
