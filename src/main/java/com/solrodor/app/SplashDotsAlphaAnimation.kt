/*
 * Fades the splash dots to fully transparent over 300 ms and suspends until the fade ends or is
 * cancelled.
 */
package com.solrodor.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateDotsAlpha(dotsAlpha: Animatable<Float, AnimationVector1D>) {
    dotsAlpha.animateTo(0f, tween(durationMillis = 300))
}
