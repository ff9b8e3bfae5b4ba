/*
 * Defines one Room row per post in hidden_posts, keyed by postId.
 */
package com.solrodor.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * firstSeenAt defaults to the wall-clock time when the object is built.
 */
@Entity(tableName = "hidden_posts")
data class HiddenPostEntity(
    @PrimaryKey val postId: String,
    val dwellMs: Long = 0L,
    val hideAt: Long? = null,
    val firstSeenAt: Long = System.currentTimeMillis()
)
