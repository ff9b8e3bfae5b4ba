/*
 * Request naming a post, with reactionType defaulting to "heart" when omitted.
 */
package com.solrodor.app.data.models

data class GiftPostRequest(
    val postId: String,
    val reactionType: String = "heart"
)
