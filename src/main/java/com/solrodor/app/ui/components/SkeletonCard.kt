/*
 * Renders a loading placeholder whose opacity swings between 0.4 and 0.9 for as long as it is
 * shown.
 */
package com.solrodor.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.solrodor.app.ui.theme.Gunmetal

/** A pulsing placeholder card that fills its parent while content loads. */
@Composable
fun SkeletonCard(modifier: Modifier = Modifier) {
    // The tween runs 800 ms from 0.4 to 0.9 and Reverse plays it back down, so one full pulse
    // takes 1.6 s; the transition keeps running while the card stays in composition.
    val pulse by rememberInfiniteTransition(label = "skeleton").animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "skeletonAlpha",
    )
    // alpha comes before background in the modifier chain, so the rounded Gunmetal fill itself
    // fades with the pulse.
    Box(modifier.fillMaxSize().alpha(pulse).background(Gunmetal, RoundedCornerShape(16.dp)))
}
