/*
 * Pairs a success flag with a post that may be null.
 */
package com.solrodor.app.data.models

data class CreatePostResponse(
    val success: Boolean,
    val post: PostDto?
)
