/*
 * Loops an ExoPlayer over a range: every 100 ms it copies the position into currentPositionMs and
 * seeks back to startMs once playback leaves the range.
 */
package com.solrodor.app.ui.moments

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay

internal suspend fun loopPlayback(
    exoPlayer: ExoPlayer,
    endMs: MutableLongState,
    startMs: MutableLongState,
    currentPositionMs: MutableLongState
) {
    // Without a valid end, loop one second from the start
    val loopEndMs = if (endMs.longValue > startMs.longValue) {
        endMs.longValue
    } else {
        startMs.longValue + 1000L
    }
    // Runs until the coroutine is cancelled at delay; loopEndMs stays fixed, while startMs is
    // reread on each tick.
    while (true) {
        delay(100L)
        currentPositionMs.longValue = exoPlayer.currentPosition
        if (exoPlayer.currentPosition >= loopEndMs || exoPlayer.currentPosition < startMs.longValue) {
            exoPlayer.seekTo(startMs.longValue)
            exoPlayer.play()
        }
    }
}
