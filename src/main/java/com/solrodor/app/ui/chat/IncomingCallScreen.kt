/*
 * Shows a full-screen incoming call view: a blurred, darkened copy of the caller's avatar fills
 * the back, with a pulsing avatar, the name and the call-type label centred, and Decline and
 * Accept buttons pinned to the bottom. The screen keeps no call state of its own. Accept progress
 * and errors come in as parameters, and every user action goes straight out through the callbacks,
 * so the caller owns state changes and must recompose with new values. IncomingCallScreen builds
 * its avatar with IncomingCallAvatar and its two buttons with CallActionItem. Both image loads
 * pick their source the same way: the avatar string when it is non-empty, otherwise the Google
 * URL, resolved through ImageUtils.getFullUrl.
 */
package com.solrodor.app.ui.chat

import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.data.model.CallType
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx
import com.solrodor.app.utils.ImageUtils

/**
 * Full-screen incoming call UI.
 *
 *  - Blurred avatar background
 *  - Pulsing avatar ring while waiting for user action
 *  - Call type indicator (video/voice)
 *  - Big coloured Decline / Accept buttons at the bottom
 *  - Spinner replaces the Accept button icon while accepting.
 *
 * @param callType       Whether this is a video or voice call — shown to the user.
 * @param isAccepting    True while the call is being accepted.
 *                       The Accept button becomes a spinner and ignores taps.
 * @param error          Non-null when accepting failed.  Shown in an
 *                       alert dialog; dismissed by [onErrorDismiss].
 */
@Composable
fun IncomingCallScreen(
    callType: CallType,
    otherUserAvatar: String?,
    googleAvatarUrl: String? = null,
    otherUsername: String,
    isAccepting: Boolean = false,
    error: String? = null,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onErrorDismiss: () -> Unit = {},
) {
    // The composable body runs again on every recomposition, so this logs once per recomposition,
    // not once per incoming call.
    Log.d("IncomingCallScreen", "Composing for $otherUsername. callType=$callType")
    // Box children are drawn in declaration order, so the layers stack as blurred image, gradient,
    // centred column, button row, then the error dialog on top.
    Box(modifier = Modifier.fillMaxSize().background(onyx)) {

        // ── Blurred background from remote user's avatar ───────────────────────
        AsyncImage(
            model = ImageUtils.getFullUrl(otherUserAvatar?.takeIf { it.isNotEmpty() } ?: googleAvatarUrl),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().blur(40.dp),
            contentScale = ContentScale.Crop,
        )
        // The gradient runs top to bottom from 50% black to opaque onyx, so the blurred image is
        // only dimmed near the top and is fully covered at the bottom, behind the buttons.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    listOf(Color.Black.copy(alpha = 0.5f), onyx)
                )
            )
        )

        // This column is centred on the whole screen independently of the button row, which is
        // aligned to the bottom of the outer Box rather than placed in this column.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // ── Pulsing avatar ────────────────────────────────────────────────
            IncomingCallAvatar(otherUserAvatar, googleAvatarUrl)

            Spacer(modifier = Modifier.height(32.dp))

            // ── Username ──────────────────────────────────────────────────────
            Text(
                text = otherUsername,
                color = Color.White,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold
            )

            // ── Call type label ───────────────────────────────────────────────
            val typeLabel = when (callType) {
                // This `when` is used as an expression with no else branch, so adding a CallType
                // value will stop this from compiling until that value gets its own label.
                CallType.VOICE -> stringResource(R.string.chat_voice)
                CallType.VIDEO -> stringResource(R.string.chat_video)
            }
            // The localized call-type word is passed as the format argument of
            // call_incoming_label, so the template string controls where it appears.
            Text(
                text = stringResource(R.string.call_incoming_label, typeLabel),
                modifier = Modifier.padding(top = 12.dp),
                color = mirrorPrimary,
                fontSize = 18.sp
            )
        }

        // ── Bottom action buttons ─────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 80.dp).align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Decline
            CallActionItem(
                icon = Icons.Default.CallEnd,
                label = stringResource(R.string.call_decline),
                color = Color.Red,
                onClick = onDecline
            )

            // Accept — spinner while accepting
            CallActionItem(
                icon = if (callType == CallType.VIDEO) Icons.Default.Videocam else Icons.Default.Call,
                label = stringResource(R.string.call_accept),
                color = Color.Green,
                isWorking = isAccepting,
                onClick = onAccept
            )
        }

        // ── Error dialog (user must dismiss) ──────────────────────────────────
        if (error != null) {
            // Both the OK button and an outside tap or back press call onErrorDismiss. The dialog
            // stays visible for as long as the caller keeps passing a non-null error, so the
            // callback must clear it.
            AlertDialog(
                onDismissRequest = onErrorDismiss,
                confirmButton = {
                    TextButton(onClick = onErrorDismiss) { Text(stringResource(R.string.common_ok)) }
                },
                title = { Text(stringResource(R.string.call_error_title)) },
                text = {
                    Text(
                        text = error,
                        color = Color.White.copy(alpha = 0.7f)
                    )
                },
                containerColor = gunmetal,
                titleContentColor = Color.White,
                textContentColor = Color.White.copy(alpha = 0.7f),
            )
        }
    }
}

/**
 * Draws a fading ring behind the avatar photo. Over each 1500 ms cycle the ring grows from 160 dp
 * to 192 dp while its alpha falls from 0.4 to 0. At 750 ms, for example, scale is 1.1, giving a
 * 176 dp ring at alpha 0.2. With RepeatMode.Restart the cycle then jumps back to the small, most
 * opaque ring.
 */
@Composable
fun IncomingCallAvatar(avatarUrl: String?, googleAvatarUrl: String? = null) {
    // Both animated values hang off this single remembered transition with the same duration and
    // linear easing, so size and fade stay in step across recompositions.
    val infiniteTransition = rememberInfiniteTransition()
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f, 
        targetValue = 1.2f, 
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing), 
            repeatMode = RepeatMode.Restart
        )
    )
    val shadowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f, 
        targetValue = 0f, 
        animationSpec = infiniteRepeatable(
            animation = tween(1500, easing = LinearEasing), 
            repeatMode = RepeatMode.Restart
        )
    )

    Box(contentAlignment = Alignment.Center) {
        // Declared before the image, so this ring is drawn behind the 140 dp photo and shows only
        // as the band outside it, 10 dp wide at rest and 26 dp at full scale.
        Surface(
            modifier = Modifier.size(160.dp * scale), 
            shape = CircleShape,
            color = mirrorPrimary.copy(alpha = shadowAlpha)
        ) {}

        // The source is picked with the same fallback as the screen background. The gunmetal
        // circle shows through when nothing has loaded or no URL is available.
        AsyncImage(
            model = ImageUtils.getFullUrl(avatarUrl?.takeIf { it.isNotEmpty() } ?: googleAvatarUrl),
            contentDescription = null,
            modifier = Modifier
                .size(140.dp)
                .clip(CircleShape)
                .background(gunmetal),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Draws one round 72 dp button with a caption under it. While isWorking is true, the button shows
 * a spinner in place of its icon, is drawn at half opacity and discards taps.
 */
@Composable
fun CallActionItem(
    icon: ImageVector,
    label: String,
    color: Color,
    isWorking: Boolean = false,
    onClick: () -> Unit
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // While working, onClick is swapped for an empty lambda, so the Surface stays clickable
        // but taps do nothing. This is what stops repeated Accept presses from reaching onAccept.
        Surface(
            onClick = if (isWorking) { {} } else onClick,
            modifier = Modifier.size(72.dp),
            shape = CircleShape,
            color = if (isWorking) color.copy(alpha = 0.5f) else color,
            shadowElevation = 8.dp,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // The spinner replaces the Icon, so the label as content description is absent
                // while working. The caption Text below still shows the label.
                if (isWorking) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Icon(
                        imageVector = icon,
                        contentDescription = label,
                        modifier = Modifier.size(32.dp),
                        tint = Color.White,
                    )
                }
            }
        }
        // The caption is always drawn, whether or not the button is working.
        Text(
            text = label,
            modifier = Modifier.padding(top = 12.dp),
            color = Color.White.copy(alpha = 0.8f),
            fontSize = 14.sp
        )
    }
}
