/*
 * Grows the splash logo's scale to 1 over 750 ms and suspends until the animation ends.
 */
package com.solrodor.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun animateLogoScale(logoScale: Animatable<Float, AnimationVector1D>) {
    // FastOutSlowInEasing starts quickly and slows near the target, so most of the growth happens
    // early.
    logoScale.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 750, easing = FastOutSlowInEasing)
    )
}
