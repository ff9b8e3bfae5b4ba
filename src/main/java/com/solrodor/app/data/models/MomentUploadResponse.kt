/*
 * Upload result whose fields all have defaults: success false, empty id, zero expiry and null
 * media details.
 */
package com.solrodor.app.data.models

data class MomentUploadResponse(
    val success: Boolean = false,
    val id: String = "",
    val expiresAt: Long = 0L,
    val caption: String? = null,
    val mediaType: String? = null,
    val durationSec: Int? = null,
)
