/*
 * Caches one profile row per uid in Room, keeping nested posts and medals as JSON text so the
 * table holds only plain columns.
 */
package com.solrodor.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lastUpdated defaults to construction time in milliseconds unless passed explicitly.
 */
@Entity(tableName = "profile_cache")
data class ProfileEntity(
    @PrimaryKey val uid: String,
    val email: String?,
    val username: String?,
    val bio: String?,
    val gender: String?,
    val birthday: String?,
    val avatarUrl: String?,
    val googleProfilePictureUrl: String?,
    val friendsCount: Int,
    val giftsCount: Int,
    val postsJson: String? = null,
    val medalsJson: String? = null,
    val lastUpdated: Long = System.currentTimeMillis(),
    val country: String? = null
)
