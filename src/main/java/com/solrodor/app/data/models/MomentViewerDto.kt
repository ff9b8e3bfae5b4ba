/*
 * One viewer of a moment; viewedAt defaults to the clock time in milliseconds when the object is
 * built.
 */
package com.solrodor.app.data.models

data class MomentViewerDto(
    val uid: String,
    val username: String? = null,
    val avatarUrl: String? = null,
    val googleProfilePictureUrl: String? = null,
    val viewedAt: Long = System.currentTimeMillis(),
)
