/*
 * Draws medals as round badges with a star, and stacks a profile's medals in a column. MedalRack
 * maps each MedalDto's type string to a colour and its count to the achieved flag, then leaves
 * drawing and taps to MedalIcon. A tap hands the whole medal back to the caller.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solrodor.app.data.models.MedalDto

/**
 * Public top-level colours, so other code can match a medal's colour.
 */
val medalBronze = Color(0xFFCD7F32)
val medalSilver = Color(0xFFC0C0C0)
val medalBlue = Color(0xFF4FC3F7)
val medalGold = Color(0xFFFFD700)

/**
 * Exact lowercase match; an unrecognised type gets gray instead of failing.
 */
private fun medalColor(type: String): Color = when (type) {
    "bronze" -> medalBronze
    "silver" -> medalSilver
    "blue" -> medalBlue
    "gold" -> medalGold
    else -> Color.Gray
}

/** A round medal in [color]; a medal not yet [achieved] is drawn faded. */
@Composable
fun MedalIcon(
    color: Color,
    achieved: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // An unachieved medal keeps its hue but drops to 0.3 alpha, so a gold medal with count 0
    // renders at 30% opacity.
    val tint = if (achieved) color else color.copy(alpha = 0.3f)
    // Clipping comes first, so the gradient, border and click ripple all stay inside the circle.
    // The gradient's edge has 0.6 of the centre's alpha: 1.0 to 0.6 when achieved, 0.3 to 0.18
    // when faded.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(Brush.radialGradient(listOf(tint, tint.copy(alpha = tint.alpha * 0.6f))))
            .border(2.dp, Color.White.copy(alpha = if (achieved) 0.6f else 0.2f), CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The star fills 55% of the badge and stays at 0.9 alpha even on faded medals. It has no
        // content description.
        Icon(Icons.Filled.Star, contentDescription = null, tint = Color.White.copy(alpha = 0.9f), modifier = Modifier.fillMaxSize(0.55f))
    }
}

/** The profile's medals, one above the other; a tap hands the medal to [onMedalClick]. */
@Composable
fun MedalRack(
    medals: List<MedalDto>,
    onMedalClick: (MedalDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Medals render in list order at a fixed 28dp. A count of zero or less draws the medal
        // faded.
        medals.forEach { medal ->
            MedalIcon(
                color = medalColor(medal.type),
                achieved = medal.count > 0,
                onClick = { onMedalClick(medal) },
                modifier = Modifier.size(28.dp),
            )
        }
    }
}
