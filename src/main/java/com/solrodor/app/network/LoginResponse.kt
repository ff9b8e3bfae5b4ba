/*
 * Login reply body whose fields are nullable and may be absent.
 */
package com.solrodor.app.network

data class LoginResponse(
    val success: Boolean?,
    val uid: String?,
    val error: String?
)
