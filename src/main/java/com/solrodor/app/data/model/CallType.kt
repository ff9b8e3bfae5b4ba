/*
 * Converts call kinds to and from API strings.
 */
package com.solrodor.app.data.model

enum class CallType {
    VOICE,
    VIDEO;

    fun toApiValue(): String = name.lowercase()

    companion object {
        fun fromApiValue(value: String): CallType {
            // Anything except "video", ignoring case, becomes VOICE.
            return if (value.equals("video", ignoreCase = true)) VIDEO else VOICE
        }
    }
}
