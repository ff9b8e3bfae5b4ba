/*
 * Fades the viewer background alpha from its current value to fully opaque over 280 ms, fast at
 * first and then easing out, suspending until done.
 */
package com.solrodor.app.ui.moments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun fadeBackgroundIn(backgroundAlpha: Animatable<Float, AnimationVector1D>) {
    backgroundAlpha.animateTo(1f, tween(280, easing = LinearOutSlowInEasing))
}
