package com.solrodor.app.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import java.util.concurrent.CancellationException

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
