package com.solrodor.app.data.models

/**
 * Body of `POST /post/edit`: the post's new text.
 */
data class EditPostRequest(
    val postId: String,
    val text: String
)
