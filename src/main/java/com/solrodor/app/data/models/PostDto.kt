/*
 * Models a post as a Gson-mapped data object, with fields that are nullable or carry defaults so
 * that optional values can be absent. Reaction tallies sit in the nested ReactionCounts, and
 * displayTimestamp supplies a non-null time.
 */
package com.solrodor.app.data.models

import com.google.gson.annotations.SerializedName

data class PostDto(
    val id: String,
    val uid: String,
    val username: String? = null,
    val avatarUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val text: String? = null,
    val timestamp: Long? = null,
    val editedAt: Long? = null,
    val hashtags: List<String> = emptyList(),
    val giftsCount: Int = 0,
    val isGifted: Boolean = false,
    val photoUrl: String? = null,
    val mediaType: String? = null,
    val mediaUrl: String? = null,
    val videoUrl: String? = null,
    val posterUrl: String? = null,
    val expiresAt: Long? = null,
    val reactionCounts: ReactionCounts = ReactionCounts(),
    val myReaction: String? = null,
    val country: String? = null,
) {
    /**
     * Falls back to 0 when timestamp is null, so callers always get a Long; a post without a
     * timestamp reads as epoch 0.
     */
    val displayTimestamp: Long
        get() = timestamp ?: 0L

    data class ReactionCounts(
        val heart: Int = 0,
        @SerializedName("inspire")
        val inspiring: Int = 0,
        val epic: Int = 0,
    )
}
