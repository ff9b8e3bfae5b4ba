/*
 * Holds one post as a flat record, with the three reaction tallies stored as separate integer
 * counts rather than a nested object.
 */
package com.solrodor.app.data.local.entities

/**
 * Media, expiry, reaction and country fields default to null or zero, so callers may omit them.
 */
data class PostEntity(
    val id: String,
    val uid: String,
    val username: String?,
    val avatarUrl: String?,
    val googleProfilePictureUrl: String?,
    val text: String?,
    val timestamp: Long,
    val giftsCount: Int,
    val isGifted: Boolean = false,
    val photoUrl: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val videoUrl: String? = null,
    val posterUrl: String? = null,
    val expiresAt: Long? = null,
    val heartCount: Int = 0,
    val inspiringCount: Int = 0,
    val epicCount: Int = 0,
    val myReaction: String? = null,
    val country: String? = null,
)
