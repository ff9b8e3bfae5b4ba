/*
 * Room row pairing each postId with nullable previous and next Long page keys.
 */
package com.solrodor.app.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "remote_keys")
data class RemoteKeys(
    @PrimaryKey val postId: String,
    val prevKey: Long?,
    val nextKey: Long?
)
