/*
 * Draws an active call from a CallUiState and sends every user action to the callbacks passed in,
 * holding no call state of its own. For video, two renderers sit in one Box: the remote feed full
 * screen beneath the column of text and controls, and the local preview in the top-right corner,
 * drawn last so it stays on top. Each renderer is made once, handed to onInitRenderer, fed by
 * whatever track the state holds and released when it leaves composition.
 */
package com.solrodor.app.ui.chat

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Cameraswitch
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideocamOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.data.model.CallType
import com.solrodor.app.ui.theme.gunmetal
import com.solrodor.app.ui.theme.mirrorPrimary
import com.solrodor.app.ui.theme.onyx
import com.solrodor.app.utils.ImageUtils
import io.livekit.android.renderer.SurfaceViewRenderer
import io.livekit.android.room.track.VideoTrack

/**
 * The call in progress: the other user, the call's state and time, and its controls. Camera
 * controls show only for video calls, which also show the other user's video full screen (the
 * avatar while there is none) and your own camera as a small preview; an error offers to end
 * the call.
 */
@Composable
fun CallScreen(
    callType: CallType,
    avatarUrl: String?,
    username: String,
    googleAvatarUrl: String?,
    state: CallUiState,
    onToggleMute: () -> Unit,
    onToggleCamera: () -> Unit,
    onSwitchCamera: () -> Unit,
    onEndCall: () -> Unit,
    onInitRenderer: (SurfaceViewRenderer) -> Unit,
) {
    // The first true branch wins: reconnecting hides the timer, and isConnected is checked before
    // status, so a connected call shows elapsed time whatever its status. Time is minutes and
    // two-digit seconds, so 75 seconds reads 1:15.
    val status = when {
        state.isReconnecting -> stringResource(R.string.call_status_reconnecting)
        state.isConnected -> stringResource(R.string.call_status_in_call) +
            " %d:%02d".format(state.durationSeconds / 60, state.durationSeconds % 60)
        state.status == CallStatus.RINGING -> stringResource(R.string.call_status_ringing)
        state.status == CallStatus.ENDED -> stringResource(R.string.call_status_ended)
        state.status == CallStatus.REJECTED -> stringResource(R.string.call_status_declined)
        else -> stringResource(R.string.call_status_connecting)
    }
    Box(modifier = Modifier.fillMaxSize().background(onyx)) {
        if (callType == CallType.VIDEO) {
            // Drawn before the column, so the avatar, text and controls paint above the remote
            // video.
            VideoRenderer(state.remoteVideoTrack, onInitRenderer, Modifier.fillMaxSize())
        }
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(64.dp))
            // The avatar stands in whenever no remote track is set. An empty avatarUrl falls back
            // to googleAvatarUrl, just as a null one does.
            if (state.remoteVideoTrack == null) {
                AsyncImage(
                    model = ImageUtils.getFullUrl(avatarUrl?.takeIf { it.isNotEmpty() } ?: googleAvatarUrl),
                    contentDescription = username,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(120.dp).clip(CircleShape).background(gunmetal)
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(username, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(status, color = Color.White.copy(alpha = 0.7f), fontSize = 16.sp)
            if (callType == CallType.VIDEO && state.isCameraOff) {
                Text(stringResource(R.string.call_status_camera_off), color = Color.White.copy(alpha = 0.7f))
            }
            // The warning shows only while lowCreditSecondsLeft is set, and its value fills the
            // string's placeholder.
            if (state.lowCreditSecondsLeft != null) {
                Text(stringResource(R.string.call_low_credit_warning, state.lowCreditSecondsLeft), color = mirrorPrimary)
            }
            // The weighted spacer takes all remaining height, pushing the control row to the
            // bottom.
            Spacer(Modifier.weight(1f))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Mute is shown for every call type, and its icon shows the current state, e.g.
                // MicOff while muted.
                CallControl(if (state.isMuted) Icons.Default.MicOff else Icons.Default.Mic, gunmetal, onToggleMute)
                if (callType == CallType.VIDEO) {
                    CallControl(if (state.isCameraOff) Icons.Default.VideocamOff else Icons.Default.Videocam, gunmetal, onToggleCamera)
                    CallControl(Icons.Default.Cameraswitch, gunmetal, onSwitchCamera)
                }
                CallControl(Icons.Default.CallEnd, Color.Red, onEndCall)
            }
            Spacer(Modifier.height(32.dp))
        }
        // Placed after the column so the preview draws above the controls; overlay = true also
        // puts its surface above the full-screen renderer's surface.
        if (callType == CallType.VIDEO) {
            VideoRenderer(
                state.localVideoTrack,
                onInitRenderer,
                Modifier.align(Alignment.TopEnd).padding(16.dp).size(80.dp, 120.dp).clip(RoundedCornerShape(12.dp)).background(gunmetal),
                overlay = true
            )
        }
        // Dismissing the dialog ends the call, just as OK does, so this dialog offers no way to
        // keep the call going.
        state.errorMessage?.let { message ->
            AlertDialog(
                onDismissRequest = onEndCall,
                confirmButton = {
                    TextButton(onClick = onEndCall, content = CallScreenSingletons.errorDialogOkText)
                },
                title = CallScreenSingletons.errorDialogTitle,
                text = { Text(message, color = Color.White) },
                containerColor = gunmetal
            )
        }
    }
}

/**
 * A LiveKit renderer, set up once against the call's room by [onInitRenderer], fed by [track]
 * while it is set and released when the screen leaves. An [overlay] shows above the other
 * renderer's surface.
 */
@Composable
private fun VideoRenderer(track: VideoTrack?, onInitRenderer: (SurfaceViewRenderer) -> Unit, modifier: Modifier, overlay: Boolean = false) {
    val context = LocalContext.current
    // remember keeps one renderer per call site across recompositions, so setZOrderMediaOverlay
    // and onInitRenderer each run once. The overlay value is read only at that point, so changing
    // it later has no effect.
    val renderer = remember { SurfaceViewRenderer(context).also { it.setZOrderMediaOverlay(overlay); onInitRenderer(it) } }
    // The key is the renderer, which never changes, so release runs only when this composable
    // leaves composition.
    DisposableEffect(renderer) { onDispose { renderer.release() } }
    // Keyed on the track: when the state gives a new track, the old track's removeRenderer runs
    // before the new one attaches, so the renderer is never fed by two tracks. A null track
    // attaches nothing.
    DisposableEffect(track) {
        track?.addRenderer(renderer)
        onDispose { track?.removeRenderer(renderer) }
    }
    // factory returns the remembered renderer instead of making a new view, so AndroidView shows
    // the same instance the effects attach and release.
    AndroidView(factory = { renderer }, modifier = modifier)
}

@Composable
private fun CallControl(icon: ImageVector, background: Color, onClick: () -> Unit) {
    // clip comes before background, so the fill is circular; the 64dp size sets both the visible
    // circle and the touch target.
    IconButton(onClick = onClick, modifier = Modifier.size(64.dp).clip(CircleShape).background(background)) {
        Icon(icon, contentDescription = null, tint = Color.White)
    }
}
