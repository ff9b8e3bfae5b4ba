package com.solrodor.app.utils

/**
 * What the feed screen should show as a status message.
 */
sealed interface FeedNotice {
    /** Nothing to show. */
    data object None : FeedNotice

    /** The feed couldn't be loaded. */
    data class Unavailable(
        val text: String = FeedMessages.UNAVAILABLE,
    ) : FeedNotice

    /** The user has seen all available posts. */
    data class AllSeen(
        val text: String = FeedMessages.ALL_SEEN,
    ) : FeedNotice
}
