/*
 * Result of a media card activation: post counts, cycle timestamps and the new balance.
 */
package com.solrodor.app.data.models

/**
 * Defaults make any missing field read as a successful, newly active activation.
 */
data class MediaCardActivateResponse(
    val success: Boolean = true,
    val alreadyActive: Boolean = false,
    val active: Boolean = true,
    val postsRemaining: Int? = null,
    val postsTotal: Int? = null,
    val activatedAt: Long? = null,
    val cycleStartAt: Long? = null,
    val nextRefreshAt: Long? = null,
    val newBalanceMilli: Long? = null,
)
