package com.solrodor.app.data.model

/**
 * Names the chat and the photo's public id; the secure URL is optional and null by default.
 */
data class PhotoSendRequest(
    val chatId: String,
    val publicId: String,
    val secureUrl: String? = null
)
