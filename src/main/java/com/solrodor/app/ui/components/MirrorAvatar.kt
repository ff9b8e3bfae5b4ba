/*
 * Picks one image URL from two ordered groups of optional URL parameters and loads it with Coil
 * into a circular box. It switches to the second group when the first fails to load. The box
 * records its window bounds on each layout, and a tap passes those bounds to the moment callback
 * or the plain click callback. A gradient ring marks a moment; otherwise an optional white border
 * can be drawn.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.MirrorSecondary

/**
 * A round avatar. It shows the uploaded picture ([avatarUrl] or one of its other names), falls back
 * to the Google picture when that is missing or fails to load, then to a placeholder. An active
 * moment ([hasActiveMoment]/[hasMoment]) draws a ring, and a click then goes to [onMomentClick]
 * (or [onCapturePosition]); otherwise to [onClick]. Both get the avatar's bounds in the window.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MirrorAvatar(
    avatarUrl: String? = null,
    modifier: Modifier = Modifier,
    url: String? = null,
    photoUrl: String? = null,
    imageUrl: String? = null,
    googleProfilePictureUrl: String? = null,
    googleUrl: String? = null,
    googlePhotoUrl: String? = null,
    premiumImageUrl: String? = null,
    size: Dp = 48.dp,
    hasActiveMoment: Boolean = false,
    hasMoment: Boolean = false,
    showBorder: Boolean = false,
    onClick: ((Rect) -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onMomentClick: ((Rect) -> Unit)? = null,
    onCapturePosition: ((Rect) -> Unit)? = null,
) {
    // The first non-null, non-blank entry wins. With avatarUrl "" and photoUrl "a", primary is
    // "a"; if all four are blank, it is null.
    val primary = listOf(avatarUrl, url, photoUrl, imageUrl).firstOrNull { !it.isNullOrBlank() }
    // premiumImageUrl sits in the fallback group and is checked last.
    val google = listOf(googleProfilePictureUrl, googleUrl, googlePhotoUrl, premiumImageUrl).firstOrNull { !it.isNullOrBlank() }
    val moment = hasActiveMoment || hasMoment
    // onMomentClick takes precedence; onCapturePosition is used only when onMomentClick is null.
    val momentClick = onMomentClick ?: onCapturePosition
    // Keyed on primary, so a new primary URL gets a fresh attempt instead of inheriting the failed
    // flag.
    var primaryFailed by remember(primary) { mutableStateOf(false) }
    // Rect.Zero until the first layout pass reports a position.
    var bounds by remember { mutableStateOf(Rect.Zero) }
    // Uses google when primary is absent or has failed. If both are null, the model is null and
    // Coil shows the fallback placeholder.
    val model = if (primary != null && !primaryFailed) primary else google
    val placeholder = painterResource(R.drawable.default_neutral)

    val ring = when {
        // A moment outranks showBorder. The padding after each border insets the image inside it:
        // 5dp inside the 3dp ring, 2dp inside the 2dp border.
        moment -> Modifier.border(3.dp, Brush.sweepGradient(listOf(MirrorPrimary, MirrorSecondary, MirrorPrimary)), CircleShape).padding(5.dp)
        showBorder -> Modifier.border(2.dp, Color.White, CircleShape).padding(2.dp)
        else -> Modifier
    }
    // With a moment but no moment handler, a tap goes to onClick. When only onLongClick is set, a
    // tap does nothing but the long press still works.
    val clickable = if (onClick != null || onLongClick != null || (moment && momentClick != null)) {
        Modifier.combinedClickable(
            onClick = { if (moment && momentClick != null) momentClick(bounds) else onClick?.invoke(bounds) },
            onLongClick = onLongClick,
        )
    } else {
        Modifier
    }
    // Bounds are measured before clipping, so they cover the whole square box. The ring is added
    // after the clickable, so taps on the ring area still register.
    Box(
        modifier = modifier
            .size(size)
            .onGloballyPositioned { bounds = it.boundsInWindow() }
            .clip(CircleShape)
            .then(clickable)
            .then(ring),
    ) {
        // onError switches only when the failed load was primary and a google URL exists. A failed
        // google load is not retried and leaves the error placeholder.
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().clip(CircleShape).background(Gunmetal),
            placeholder = placeholder,
            error = placeholder,
            fallback = placeholder,
            onError = { if (model == primary && google != null) primaryFailed = true },
            contentScale = ContentScale.Crop,
        )
    }
}
