/*
 * Seeks the player to the current startMs and resumes playback, without ever suspending.
 */
package com.solrodor.app.ui.moments

import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer

internal suspend fun seekAndPlay(
    exoPlayer: ExoPlayer,
    startMs: MutableLongState
) {
    exoPlayer.seekTo(startMs.longValue)
    exoPlayer.play()
}
