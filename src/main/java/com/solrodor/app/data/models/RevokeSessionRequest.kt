package com.solrodor.app.data.models

/**
 * Body of `POST /sessions/revoke`.
 */
data class RevokeSessionRequest(
    val sessionId: String
)
