/*
 * Upload result with a success flag and the publicId of the stored item.
 */
package com.solrodor.app.data.model

data class VoiceUploadResponse(
    val success: Boolean = true,
    val publicId: String,
)
