package com.solrodor.app.data.repository

import com.solrodor.app.data.local.entities.toEntity
import com.solrodor.app.data.models.PostDto

/**
 * Suspend block that refreshes the local posts cache for a single user
 * from the posts returned by the server.
 */
internal class RefreshProfileBlock(
    private val posts: List<PostDto>,
    private val repository: ProfileRepository,
    private val uid: String,
) {
    /**
     * An empty server list clears every cached post for uid and skips the stale-delete path, so
     * the user's cached profile shows no posts.
     */
    suspend operator fun invoke() {
        if (posts.isEmpty()) {
            repository.database.postDao().deleteAllPostsForUser(uid)
            return
        }
        // Reconcile cache against server response: drop cached posts of
        // this user that the server no longer returns, then upsert the rest.
        val keepIds = posts.map { it.id }
        repository.database.postDao().deleteStalePostsForUser(uid, keepIds)
        // This runs after the stale delete, so posts the server just returned are never removed by
        // it.
        repository.database.postDao().insertPosts(posts.map { it.toEntity() })
    }
}
