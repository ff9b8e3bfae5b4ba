/*
 * Converts profiles between the network model and the Room cache row. Gson turns the posts and
 * medal lists into JSON on the way in and parses them back on the way out.
 */
@file:JvmName("ProfileEntityKt")

package com.solrodor.app.data.local.entities

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrodor.app.data.models.MedalDto
import com.solrodor.app.data.models.PostDto
import com.solrodor.app.data.models.ProfileResponse

/**
 * Null posts or medals are stored as "[]" and null counts as 0, so rows written here never have a
 * null JSON column.
 */
fun ProfileResponse.toEntity(): ProfileEntity {
    return ProfileEntity(
        uid = this.uid,
        email = this.email,
        username = this.username,
        bio = this.bio,
        gender = this.gender,
        birthday = this.birthday,
        avatarUrl = this.avatarUrl,
        googleProfilePictureUrl = this.googleProfilePictureUrl,
        friendsCount = this.friendsCount ?: 0,
        giftsCount = this.giftsCount ?: 0,
        postsJson = Gson().toJson(this.posts ?: emptyList<PostDto>()),
        medalsJson = Gson().toJson(this.medals ?: emptyList<MedalDto>()),
        country = this.country
    )
}

fun ProfileEntity.toResponse(): ProfileResponse {
    val postListType = object : TypeToken<List<PostDto>>() {}.type
    // A null column leaves posts null, and Gson exceptions on malformed text reach the caller.
    val postsList: List<PostDto>? = postsJson?.let { Gson().fromJson(it, postListType) }

    val medalListType = object : TypeToken<List<MedalDto>>() {}.type
    // Medals fall back to an empty list when the column is null, the text is malformed, or Gson
    // yields null, so medals is never null.
    val medalsList: List<MedalDto> = if (medalsJson != null) {
        try {
            Gson().fromJson(medalsJson, medalListType)
        } catch (e: Exception) {
            emptyList()
        } ?: emptyList()
    } else {
        emptyList()
    }

    // Counts are non-null in the entity, so zeros filled in by toEntity come back as 0.
    return ProfileResponse(
        uid = this.uid,
        email = this.email,
        username = this.username,
        bio = this.bio,
        gender = this.gender,
        birthday = this.birthday,
        avatarUrl = this.avatarUrl,
        googleProfilePictureUrl = this.googleProfilePictureUrl,
        friendsCount = this.friendsCount,
        giftsCount = this.giftsCount,
        posts = postsList,
        medals = medalsList,
        country = this.country
    )
}
