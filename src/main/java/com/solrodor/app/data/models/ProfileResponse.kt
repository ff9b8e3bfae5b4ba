/*
 * Carries one user's profile: text details, picture URLs, counts, posts, medals and limits, with
 * only uid required.
 */
package com.solrodor.app.data.models

/**
 * Username, bio, gender and birthday default to empty strings; email, picture URLs, note, country
 * and limits default to null.
 */
data class ProfileResponse(
    val uid: String,
    val email: String? = null,
    val username: String? = "",
    val bio: String? = "",
    val gender: String? = "",
    val birthday: String? = "",
    val avatarUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val profilePictureNote: String? = null,
    val friendsCount: Int? = 0,
    val giftsCount: Int? = 0,
    val hasActiveMoment: Boolean = false,
    val posts: List<PostDto>? = emptyList(),
    val medals: List<MedalDto> = emptyList(),
    val country: String? = null,
    val limits: ProfileLimits? =null
)
