/*
 * Holds one moment: its owner, media type and URL, caption, creation and expiry timestamps,
 * counters and viewers.
 */
package com.solrodor.app.data.models

/**
 * Optional text fields default to null, counts to zero, viewers to an empty but nullable list, and
 * hasActiveMoment to true.
 */
data class MomentDto(
    val id: String,
    val uid: String,
    val username: String? = null,
    val googleProfilePictureUrl: String? = null,
    val avatarUrl: String? = null,
    val mediaType: String,
    val durationSec: Int? = null,
    val url: String,
    val caption: String? = null,
    val createdAt: Long,
    val expiresAt: Long,
    val giftsCount: Int = 0,
    val viewsCount: Int = 0,
    val viewers: List<MomentViewerDto>? = emptyList(),
    val hasActiveMoment: Boolean = true,
)
