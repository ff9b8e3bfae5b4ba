/*
 * Tears down an item's player when its effect is disposed, detaching the listener first and then
 * releasing the player, which cannot be used afterward.
 */
package com.solrodor.app.ui.moments

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class MomentItemViewReleasePlayer(
    private val exoPlayer: ExoPlayer,
    private val listener: MomentItemViewPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
        exoPlayer.release()
    }
}
