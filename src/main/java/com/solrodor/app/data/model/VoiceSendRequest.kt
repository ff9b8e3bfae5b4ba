/*
 * Request to send a voice recording into a chat, with its duration; secureUrl may be left null.
 */
package com.solrodor.app.data.model

data class VoiceSendRequest(
    val chatId: String,
    val publicId: String,
    val secureUrl: String? = null,
    val durationSec: Int,
)
