package com.solrodor.app.ui.moments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fades the background while the content springs back, then closes once both are done.
internal suspend fun CoroutineScope.closeAnimation(
    animProgress: Animatable<Float, AnimationVector1D>,
    backgroundAlpha: Animatable<Float, AnimationVector1D>,
    onClose: () -> Unit,
) {
    // Launched on its own so the background fade runs at the same time as the spring.
    val job = launch {
        fadeBackgroundOut(
            backgroundAlpha
        )
    }
    animProgress.animateTo(
        0f,
        spring(dampingRatio = 0.85f, stiffness = 1400f),
    )
    // Without this join, onClose could fire before the fade finishes.
    job.join()
    onClose()
}
