/*
 * Carries the ids of the posts to mark as seen, as a list of strings.
 */
package com.solrodor.app.data.models

data class MarkPostsSeenRequest(
    val postIds: List<String>,
)
