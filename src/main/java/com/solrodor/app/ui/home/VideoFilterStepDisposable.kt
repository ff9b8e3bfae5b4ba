/*
 * Releases the ExoPlayer when the enclosing DisposableEffect is disposed or its keys change.
 */
package com.solrodor.app.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class VideoFilterStepDisposable(
    private val exoPlayer: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
