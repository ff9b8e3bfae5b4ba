/*
 * Pairs a success flag with a PostDto that may be null.
 */
package com.solrodor.app.data.models

data class EditPostResponse(
    val success: Boolean,
    val post: PostDto?
)
