package com.solrodor.app.ui.moments

import androidx.compose.runtime.DisposableEffectResult

/**
 * Effect result for when leaving composition has nothing to undo.
 */
private class MomentItemViewNoopDispose : DisposableEffectResult {
    override fun dispose() = Unit
}
