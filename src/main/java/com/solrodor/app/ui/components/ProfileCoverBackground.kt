/*
 * Draws the profile header's backdrop as three layers stacked in a Box. The bottom layer is a
 * gradient from half-transparent MirrorSecondary to Onyx, then comes an optional cropped picture
 * at 40% opacity, and on top a transparent-to-Onyx gradient blends the picture's lower edge into
 * the page.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.solrodor.app.ui.theme.MirrorSecondary
import com.solrodor.app.ui.theme.Onyx

/**
 * The cover behind the profile header: the user's picture ([userBackgroundUrl], else
 * [premiumImageUrl]) dimmed and fading into the Onyx background, or a plain gradient without one.
 */
@Composable
fun ProfileCoverBackground(
    premiumImageUrl: String?,
    userBackgroundUrl: String?,
    modifier: Modifier = Modifier,
) {
    // A blank user URL counts as none, so "  " falls back to the premium picture; with both null
    // or blank nothing is loaded and only the two gradients show.
    val image = userBackgroundUrl?.takeIf { it.isNotBlank() } ?: premiumImageUrl?.takeIf { it.isNotBlank() }
    Box(modifier = modifier.background(Brush.verticalGradient(listOf(MirrorSecondary.copy(alpha = 0.5f), Onyx)))) {
        if (image != null) {
            AsyncImage(
                model = image,
                contentDescription = null,
                modifier = Modifier.fillMaxSize().alpha(0.4f),
                contentScale = ContentScale.Crop,
            )
        }
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Onyx))))
    }
}
