/*
 * Turns ExoPlayer state changes into item view updates: once ready it publishes the known
 * duration, and at the end it asks for the next item.
 */
package com.solrodor.app.ui.moments

import androidx.compose.runtime.MutableLongState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class MomentItemViewPlayerListener(
    private val exoPlayer: ExoPlayer,
    private val onAutoNext: () -> Unit,
    private val videoDurationMs: MutableLongState,
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_READY) {
            // A duration that is not positive, such as the unset value, leaves the previous value
            // in place.
            if (exoPlayer.duration > 0) videoDurationMs.longValue = exoPlayer.duration
        } else if (playbackState == Player.STATE_ENDED) {
            onAutoNext()
        }
    }
}
