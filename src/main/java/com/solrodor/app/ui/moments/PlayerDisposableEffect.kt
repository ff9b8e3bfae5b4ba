/*
 * Disposal result for an ExoPlayer effect: it clears activePlayer before releasing the player, so
 * activePlayer never points at a released player.
 */
package com.solrodor.app.ui.moments

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerDisposableEffect(
    private val exoPlayer: ExoPlayer,
    private val activePlayer: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        activePlayer.value = null
        exoPlayer.release()
    }
}
