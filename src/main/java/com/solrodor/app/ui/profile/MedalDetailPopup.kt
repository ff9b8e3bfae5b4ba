/*
 * Shows a dialog describing one medal, picking a title, description and color from the medal's
 * type string. The card swings in with a Y-axis flip and fade, and a blurred aura pulses behind
 * the MedalIcon. SparklesEffect draws twinkling crosses on top. The entry animation depends on
 * animVisible starting false and being set true by a LaunchedEffect after the first composition,
 * while the aura and sparkles loop for as long as they stay composed. Both the Dialog's own
 * dismiss request and the button call the same onDismiss, and the caller must stop composing the
 * popup for it to close.
 */
package com.solrodor.app.ui.profile

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.solrodor.app.R
import com.solrodor.app.data.models.MedalDto
import com.solrodor.app.ui.components.MedalIcon
import com.solrodor.app.ui.components.medalBlue
import com.solrodor.app.ui.components.medalBronze
import com.solrodor.app.ui.components.medalGold
import com.solrodor.app.ui.components.medalSilver
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx
import com.solrodor.app.ui.theme.textSecondary

import kotlin.random.Random

@Composable
fun MedalDetailPopup(
    medal: MedalDto,
    onDismiss: () -> Unit
) {
    // Any type outside the four known strings, such as "platinum", gets null resources and gray,
    // so the title falls back to "Unknown Medal" and the description to an empty string.
    val (titleRes, descRes, medalColor) = when (medal.type) {
        "bronze" -> Triple(R.string.medal_bronze_title, R.string.medal_bronze_desc, medalBronze)
        "silver" -> Triple(R.string.medal_silver_title, R.string.medal_silver_desc, medalSilver)
        "blue" -> Triple(R.string.medal_blue_title, R.string.medal_blue_desc, medalBlue)
        "gold" -> Triple(R.string.medal_gold_title, R.string.medal_gold_desc, medalGold)
        else -> Triple(null, null, Color.Gray)
    }

    // Starts false so both animateFloatAsState values begin at their hidden targets (90 degrees,
    // alpha 0) and only animate once the effect below flips it.
    var animVisible by remember { mutableStateOf(false) }
    
    // At 90 degrees the card is edge-on, so it appears to swing open to face the viewer over 800
    // ms.
    val rotation by animateFloatAsState(
        targetValue = if (animVisible) 0f else 90f,
        animationSpec = tween(durationMillis = 800, easing = FastOutSlowInEasing),
        label = "medal_rotation"
    )
    
    // Fades in over 500 ms, so the card is fully opaque while the 800 ms flip is still settling.
    val alpha by animateFloatAsState(
        targetValue = if (animVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 500),
        label = "medal_alpha"
    )

    // Both aura values use the same 2000 ms reversing tween on one transition, so they pulse in
    // step: scale goes 1 to 1.3 while alpha goes 0.2 to 0.5, then back, a full cycle of 4 s.
    val infiniteTransition = rememberInfiniteTransition(label = "aura")
    val auraScale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "aura_scale"
    )
    
    val auraAlpha by infiniteTransition.animateFloat(
        initialValue = 0.2f,
        targetValue = 0.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "aura_alpha"
    )

    // Keyed on Unit, so it runs once each time the popup enters composition. Setting the flag
    // after the first frame is what makes the two animations play. Starting it true would show the
    // card with no entry motion.
    LaunchedEffect(Unit) {
        animVisible = true
    }

    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    // The animated values are read inside the graphicsLayer lambda, so each frame
                    // updates the layer in the draw phase rather than recomposing the whole
                    // dialog.
                    rotationY = rotation
                    // Multiplying by density keeps the perspective of the flip the same on screens
                    // of different densities.
                    cameraDistance = 12f * density
                    // The lambda's receiver has its own alpha property, so "this." is needed to
                    // assign the animated local alpha to it.
                    this.alpha = alpha
                }
                .background(
                    Brush.verticalGradient(listOf(gunmetal, onyx)),
                    RoundedCornerShape(32.dp)
                )
                .border(1.dp, Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.2f), Color.Transparent)), RoundedCornerShape(32.dp))
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Stacks three layers in draw order: the aura at 140 dp, the 160 dp icon, then
                // sparkles covering the full 200 dp. At peak scale the aura reaches 140 × 1.3 =
                // 182 dp, which still fits inside this box.
                Box(
                    modifier = Modifier.size(200.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Aura
                    Box(
                        modifier = Modifier
                            .size(140.dp)
                            .graphicsLayer {
                                scaleX = auraScale
                                scaleY = auraScale
                                // Same shadowing as the card layer: this.alpha is the layer
                                // property, and auraAlpha is the animated value.
                                this.alpha = auraAlpha
                            }
                            .background(
                                Brush.radialGradient(listOf(medalColor, Color.Transparent)),
                                CircleShape
                            )
                            .blur(20.dp)
                    )
                    
                    // Medal icon
                    MedalIcon(
                        color = medalColor,
                        achieved = true,
                        onClick = { },
                        modifier = Modifier.size(160.dp)
                    )
                    
                    // Particle effect on top
                    SparklesEffect(modifier = Modifier.matchParentSize())
                }
                
                Spacer(Modifier.height(24.dp))
                
                Text(
                    text = titleRes?.let { stringResource(it) } ?: "Unknown Medal",
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.5.sp
                )
                
                Spacer(Modifier.height(12.dp))
                
                Text(
                    text = descRes?.let { stringResource(it) } ?: "",
                    color = textSecondary,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                
                // The badge appears only for repeated medals, so a count of 0 or 1 shows nothing
                // and the 24 dp spacer is skipped too.
                if (medal.count > 1) {
                    Spacer(Modifier.height(24.dp))
                    Surface(
                        shape = RoundedCornerShape(12.dp),
                        color = medalColor.copy(alpha = 0.1f),
                        border = BorderStroke(1.dp, medalColor.copy(alpha = 0.3f))
                    ) {
                        // The count is passed as a format argument to the medal_earned_count
                        // resource.
                        Text(
                            text = stringResource(R.string.medal_earned_count, medal.count),
                            color = medalColor,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                        )
                    }
                }
                
                Spacer(Modifier.height(40.dp))
                
                // Tapping the button goes through the same onDismiss as a back press or outside
                // tap, so both paths close the popup the same way.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = mirrorPrimary),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 8.dp)
                ) {
                    Text("Got it!", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
            }
        }
    }
}

/**
 * Draws five small white crosses at random positions across the given area. Each one fades between
 * 0 and 1 at its own random speed, so they twinkle out of step. Positions and speeds are picked
 * once per composition entry and looped forever through one shared infinite transition.
 */
@Composable
fun SparklesEffect(modifier: Modifier = Modifier) {
    val infiniteTransition = rememberInfiniteTransition(label = "sparkles")
    
    // remember keeps positions and speeds fixed across recompositions. A fresh random set is made
    // only when the effect enters composition again.
    val alphaList = remember {
        // Each entry holds an x fraction and a y fraction, both in [0, 1), plus a duration from
        // 1000 to 2999 ms, since nextLong excludes the upper bound.
        List(5) { 
            Triple(Random.nextFloat(), Random.nextFloat(), Random.nextLong(1000, 3000))
        }
    }
    
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The list size never changes, so animateFloat is called the same number of times in the
        // same order on every recomposition, which keeps each sparkle tied to its own animation.
        alphaList.forEach { (x, y, duration) ->
            val alpha by infiniteTransition.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(duration.toInt(), easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse
                ), label = "sparkle_alpha"
            )
            
            // Each sparkle gets its own full-size Canvas, so its alpha can be applied as a
            // separate layer without affecting the others.
            Canvas(modifier = Modifier.fillMaxSize().graphicsLayer { this.alpha = alpha }) {
                // Fractions scale to the canvas size; for example, x = 0.5 in a 200 dp box puts
                // the cross 100 dp from the left edge.
                val center = androidx.compose.ui.geometry.Offset(size.width * x, size.height * y)
                // The horizontal arm runs 4 dp on each side of the center, 8 dp long, with a 1 dp
                // stroke. The next line draws the matching vertical arm.
                drawLine(Color.White, start = center.copy(x = center.x - 4.dp.toPx()), end = center.copy(x = center.x + 4.dp.toPx()), strokeWidth = 1.dp.toPx())
                drawLine(Color.White, start = center.copy(y = center.y - 4.dp.toPx()), end = center.copy(y = center.y + 4.dp.toPx()), strokeWidth = 1.dp.toPx())
            }
        }
    }
}
