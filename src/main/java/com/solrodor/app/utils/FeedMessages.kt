package com.solrodor.app.utils

/**
 * Shared strings for the feed's tail states.
 * Kept in one place so every screen that shows a tail message
 * uses it word for word the same.
 */
object FeedMessages {
    /**
     * FeedNotice uses these as default text, so edits here change the notices too.
     */
    const val ALL_SEEN = "You've seen all posts for now. Come back later."
    const val UNAVAILABLE = "Couldn't load your feed right now. Please try again in a moment."
}
