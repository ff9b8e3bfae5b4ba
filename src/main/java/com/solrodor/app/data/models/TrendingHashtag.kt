package com.solrodor.app.data.models

/**
 * A hashtag of the trending list; tag is stored without the leading '#'.
 */
data class TrendingHashtag(
    val tag: String,
    val count: Int = 0
)
