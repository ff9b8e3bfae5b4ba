/*
 * Media card state: whether it is active, its price, post counts and cycle timestamps.
 */
package com.solrodor.app.data.models

/**
 * Only active is required; the price falls back to 1.0.
 */
data class MediaCardStatusResponse(
    val active: Boolean,
    val priceUsdt: Double = 1.0,
    val postsRemaining: Int? = null,
    val postsTotal: Int? = null,
    val activatedAt: Long? = null,
    val cycleStartAt: Long? = null,
    val nextRefreshAt: Long? = null,
)
