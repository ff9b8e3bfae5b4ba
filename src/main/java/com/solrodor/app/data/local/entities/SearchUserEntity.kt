/*
 * Room row caching one searched user per uid, with a required username and a bio that defaults to
 * an empty string.
 */
package com.solrodor.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * searchTimestamp defaults to construction time in milliseconds.
 */
@Entity(tableName = "search_users")
data class SearchUserEntity(
    @PrimaryKey val uid: String,
    val username: String,
    val avatarUrl: String?,
    val googleProfilePictureUrl: String?,
    val bio: String? = "",
    val gender: String? = null,
    val birthday: String? = null,
    val searchTimestamp: Long = System.currentTimeMillis()
)
