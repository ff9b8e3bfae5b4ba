package com.solrodor.app.data.models

/**
 * Reply of `GET /notifications/unread-count`.
 */
data class UnreadCountResponse(
    val count: Int
)
