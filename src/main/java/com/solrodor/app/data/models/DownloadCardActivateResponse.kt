/*
 * Every field has a default: success and active true, timestamps null, priceUsdt 1.0,
 * alreadyActive false.
 */
package com.solrodor.app.data.models

data class DownloadCardActivateResponse(
    val success: Boolean = true,
    val active: Boolean = true,
    val activatedAt: Long? = null,
    val expiresAt: Long? = null,
    val priceUsdt: Double = 1.0,
    val alreadyActive: Boolean = false
)
