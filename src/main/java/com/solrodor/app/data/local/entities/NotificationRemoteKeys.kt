package com.solrodor.app.data.local.entities

/**
 * Paging keys stored per notification id.
 */
data class NotificationRemoteKeys(
    val notificationId: String,
    val prevKey: Long?,
    val nextKey: Long?,
)
