/*
 * Fades the splash logo to alpha 0 over 450 ms, 150 ms longer than the dots' fade.
 */
package com.solrodor.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun animateLogoAlpha(logoAlpha: Animatable<Float, AnimationVector1D>) {
    logoAlpha.animateTo(0f, tween(durationMillis = 450))
}
