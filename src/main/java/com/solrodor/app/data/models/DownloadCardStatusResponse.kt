/*
 * Only active is required; timestamps default to null, priceUsdt to 1.0.
 */
package com.solrodor.app.data.models

data class DownloadCardStatusResponse(
    val active: Boolean,
    val expiresAt: Long? = null,
    val activatedAt: Long? = null,
    val priceUsdt: Double = 1.0,
    val expiredAt: Long? = null
)
