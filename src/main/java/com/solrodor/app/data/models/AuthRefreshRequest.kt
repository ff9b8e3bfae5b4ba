/*
 * Refresh request body carrying the refresh token and the device ID.
 */
package com.solrodor.app.data.models

data class AuthRefreshRequest(
    val refreshToken: String,
    val deviceId: String
)
