package com.solrodor.app.data.models

/**
 * Reply of `GET /sessions/list`.
 */
data class SessionListResponse(
    val sessions: List<SessionDto>
)
