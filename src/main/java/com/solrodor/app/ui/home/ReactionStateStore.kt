package com.solrodor.app.ui.home

/**
 * Simple in-memory store to keep track of user reactions in the current session.
 */
object ReactionStateStore {
    // Map postId to a Pair of (UserReaction, AllReactionCounts)
    private val overrides = mutableMapOf<String, Pair<String, Map<String, Int>>>()

    /**
     * A stored override wins over the server value until the process ends; entries are never
     * removed.
     */
    fun getReaction(postId: String, serverReaction: String?): String? {
        return overrides[postId]?.first ?: serverReaction
    }

    fun getCounts(postId: String, serverCounts: Map<String, Int>): Map<String, Int> {
        return overrides[postId]?.second ?: serverCounts
    }

    /**
     * Reaction and counts are always replaced together, so both getters read the same stored pair.
     */
    fun setReaction(postId: String, reactionType: String, counts: Map<String, Int>) {
        overrides[postId] = reactionType to counts
    }
}
