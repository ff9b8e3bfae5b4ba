package com.solrodor.app.data.model

/**
 * Holds the uploaded photo's public id; success defaults to true when omitted.
 */
data class PhotoUploadResponse(
    val success: Boolean = true,
    val publicId: String
)
