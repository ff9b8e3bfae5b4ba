package com.solrodor.app.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import java.util.concurrent.CancellationException

/**
 * Pure client-side feed visibility rule.
 *
 * Hide rule:
 *  - tap any reaction, OR
 *  - visible dwell >= 20s without a reaction, OR
 *  - scrolled past a post after >= 5s of dwell without a reaction
 *  After any of those fires, hide after 10s.
 *  Hidden posts are shown again when trending or when giftsCount > 4.
 *
 * Pure object — no Android dependencies, all time passed in for testability.
 */
object FeedVisibility {
    /** 20s of visible dwell on a post → arm hide */
    const val DWELL_TRIGGER_MS = 20_000L
    /** 5s of dwell before scrolling past with no reaction → arm hide */
    const val SCROLL_AWAY_MIN_MS = 5_000L
    /** 10s after the trigger, the post disappears */
    const val HIDE_DELAY_MS = 10_000L
    /** 10s after the user taps a reaction, the post disappears */
    const val REACT_HIDE_DELAY_MS = 10_000L
    /** gift count a hidden post must exceed to resurface */
    const val RESURFACE_MIN_GIFTS = 4
    /** items per feed page */
    const val PAGE_SIZE = 20
    /** cap on total items in the feed */
    const val MAX_POSTS = 100
    /** Auto-refresh cadence (1 hour). */
    const val AUTO_REFRESH_MS = 3_600_000L
    /** Client-side 2-day post window. */
    const val POST_LIFETIME_MS = 172_800_000L

    /**
     * Prune cutoff: post state older than [POST_LIFETIME_MS] before [now] can be dropped.
     */
    fun pruneCutoff(now: Long = System.currentTimeMillis()): Long = now - POST_LIFETIME_MS

    /** Per-post visibility state. */
    data class LocalState(
        val postId: String,
        val dwellMs: Long = 0,
        val hideAt: Long? = null,
        val firstSeenAt: Long = System.currentTimeMillis(),
    )

    /** A post reached visible-dwell: arm hide (10s). */
    fun onDwellTick(s: LocalState, myReaction: String?, now: Long = System.currentTimeMillis()): LocalState {
        /**
         * The first trigger's hideAt is kept; a later tick never pushes it back.
         */
        if (myReaction != null || s.hideAt != null) return s // user tapped / already armed → hide rule wartet
        /**
         * dwellMs is supplied by the caller; nothing here adds to it.
         */
        if (s.dwellMs < DWELL_TRIGGER_MS) return s
        // 20s of dwell → hide after 10s
        return s.copy(hideAt = now + HIDE_DELAY_MS)
    }

    /**
     * A post was scrolled past after at least [SCROLL_AWAY_MIN_MS] of
     * visible dwell: arm hide. Re-checks the no-reaction/no-hide guards
     * so a scroll-away never overrides a reaction or an already armed hide.
     */
    fun onScrolledAway(s: LocalState, myReaction: String?, now: Long = System.currentTimeMillis()): LocalState {
        if (myReaction != null || s.hideAt != null) return s // gleiches Wettrennen-Guard wie onDwellTick
        // E.g. dwellMs 4_999 leaves the state unchanged; 5_000 sets hideAt to now + 10_000.
        if (s.dwellMs < SCROLL_AWAY_MIN_MS) return s
        return s.copy(hideAt = now + HIDE_DELAY_MS)
    }

    /** User tapped a reaction: hide after 10s. */
    fun onReacted(s: LocalState, now: Long = System.currentTimeMillis()): LocalState =
        s.copy(hideAt = now + REACT_HIDE_DELAY_MS)

    /** Show visibility: true unless hide_at has passed; force-show if trending or giftsCount > N. */
    fun shouldShow(
        isTrending: Boolean,
        giftsCount: Int,
        s: LocalState?,
        now: Long = System.currentTimeMillis(),
    ): Boolean {
        // No state, or no hide armed, means the post is visible.
        val hideAt = s?.hideAt ?: return true
        // At now == hideAt the post is hidden unless trending or giftsCount is at least 5, e.g. 4
        // gifts → false, 5 → true.
        if (now < hideAt) return true            // noch im 10s-Fenster
        // after hide: only return if trending or a lot of gifting is going on
        return isTrending || giftsCount > RESURFACE_MIN_GIFTS
    }
}

/**
 * Pick the one message that is true right now.
 *
 * A failure always wins over a "you are all caught up" — an empty screen from a
 * network error must never be read as "nothing left to show".
 *
 * @param visibleCount  posts on screen
 * @param hasMore       whether another page exists server-side
 * @param failed        whether the last fetch errored
 */
fun feedNotice(
    visibleCount: Int,
    hasMore: Boolean,
    failed: Boolean,
): FeedNotice = when {
    // Must stay the first branch: a failed fetch with zero posts and no more pages would also
    // match the AllSeen branch below.
    failed -> FeedNotice.Unavailable()
    // Empty and nothing more to come: we have shown them everything.
    visibleCount == 0 && !hasMore -> FeedNotice.AllSeen()
    else -> FeedNotice.None
}

/**
 * Run a fetch, turning any thrown [Exception] into a failed [Result].
 *
 * [CancellationException] is rethrown so the calling coroutine still cancels.
 */
suspend fun <T> safeFeedCall(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    // Caught before Exception because CancellationException is itself an Exception, so the broader
    // clause would swallow it.
    throw e
} catch (e: Exception) {
    Result.failure(e)
}

/**
 * Measure how long an item spent on screen.
 *
 * Uses [android.os.SystemClock.elapsedRealtime], a monotonic clock. The time is
 * reported to [onDwell] when the item leaves composition or [postId] changes.
 */
@Composable
fun TrackDwell(postId: String, onDwell: (postId: String, ms: Long) -> Unit) {
    DisposableEffect(postId) {
        // Taken when the effect starts, on entering composition or on a postId change.
        val start = android.os.SystemClock.elapsedRealtime()
        onDispose {
            // Reports the postId this effect captured, so a change charges the time to the
            // previous post.
            onDwell(postId, android.os.SystemClock.elapsedRealtime() - start)
        }
    }
}
