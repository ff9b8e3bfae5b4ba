/*
 * Draws a loading indicator in which one infinite transition drives a scale and an alpha animation
 * for each 10 dp circle, applied through a graphics layer. A dot's two animations share their
 * timing, so its size and opacity rise and fall together.
 */
package com.solrodor.app.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.solrodor.app.ui.theme.MirrorPrimary

/**
 * A row of five dots that pulse in scale and alpha, each one delayed a little
 * after the previous to form a wave.
 */
@Composable
fun LoadingDotsLine(
    modifier: Modifier = Modifier,
    color: Color = MirrorPrimary,
) {
    // One transition holds all ten animations, so they start together and stop when this
    // composable leaves composition.
    val transition = rememberInfiniteTransition(label = "DotsLineAnimation")
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count is fixed at five, so the animateFloat calls come in the same order on every
        // recomposition.
        for (index in 0 until 5) {
            // Delays run 0, 110, 220, 330 and 440 ms; tween counts its delay inside each repeat,
            // so dot 4 takes 940 ms per half-cycle against 500 ms for dot 0.
            val delay = index * 110
            val scale by transition.animateFloat(
                initialValue = 0.35f,
                targetValue = 1.25f,
                animationSpec = infiniteRepeatable(
                    animation = tween(500, delayMillis = delay, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "DotScale_$index",
            )
            val dotAlpha by transition.animateFloat(
                initialValue = 0.2f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(500, delayMillis = delay, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "DotAlpha_$index",
            )
            // graphicsLayer scaling leaves the layout size alone, so at scale 1.25 the 12.5 dp dot
            // spills 1.25 dp into the 14 dp gap on each side without moving its neighbours.
            Box(
                Modifier
                    .size(10.dp)
                    .graphicsLayer(scaleX = scale, scaleY = scale, alpha = dotAlpha)
                    .background(color, CircleShape)
            )
        }
    }
}
