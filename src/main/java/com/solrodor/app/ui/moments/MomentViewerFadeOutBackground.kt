/*
 * Fades the viewer background alpha from its current value to fully transparent over 240 ms, slow
 * at first and then speeding up, suspending until done.
 */
package com.solrodor.app.ui.moments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.tween

internal suspend fun fadeBackgroundOut(backgroundAlpha: Animatable<Float, AnimationVector1D>) {
    backgroundAlpha.animateTo(0f, tween(240, easing = FastOutLinearInEasing))
}
