/*
 * Groups a success flag with the room name, token and URL strings.
 */
package com.solrodor.app.data.model

data class CallAnswerResponse(
    val success: Boolean,
    val roomName: String,
    val token: String,
    val url: String
)
