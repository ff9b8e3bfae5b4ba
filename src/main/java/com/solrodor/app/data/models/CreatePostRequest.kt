package com.solrodor.app.data.models

/**
 * Body of `POST /post` for a text post.
 */
data class CreatePostRequest(
    val text: String
)
