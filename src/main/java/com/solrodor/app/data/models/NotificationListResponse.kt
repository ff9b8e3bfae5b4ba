/*
 * Wraps a non-null list of notifications, which may still be empty.
 */
package com.solrodor.app.data.models

data class NotificationListResponse(
    val notifications: List<NotificationDto>
)
