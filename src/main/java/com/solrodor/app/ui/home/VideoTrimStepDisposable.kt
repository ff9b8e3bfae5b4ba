/*
 * Releases the ExoPlayer when the disposable effect that returned this object is disposed.
 */
package com.solrodor.app.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VideoTrimStepDisposable(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
