/*
 * A dispose result that does nothing, for effects that need no cleanup.
 */
package com.solrodor.app.ui.moments

import androidx.compose.runtime.DisposableEffectResult

internal class MomentItemViewNoopDispose : DisposableEffectResult {
    override fun dispose() = Unit
}
