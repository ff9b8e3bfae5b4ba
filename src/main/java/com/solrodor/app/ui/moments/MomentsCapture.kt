/*
 * Lets the user pick one photo or video with the system media picker, preview it, add a caption
 * and hand it to MomentsViewModel for upload. The screen has two states, chosen by whether
 * mediaUri is set: a chooser with photo/video chips and a gallery button, and an editor with the
 * preview, caption and buttons. For a video, the picker result also reads the file's length and
 * sets a trim range. MomentVideoTrim plays and edits that range through the shared startMs and
 * endMs states. Loading, errors and success come back from the view model as flows.
 */
package com.solrodor.app.ui.moments

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.SurfaceView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.ModernVideoTrimmer
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.viewmodel.MomentsViewModel

/**
 * A new moment: a photo or a video picked from the gallery (a video trimmed to at most 30 s), a caption, and Share,
 * which uploads it for 24 hours; once it is up, [onUploaded].
 */
@Composable
fun MomentsCaptureScreen(viewModel: MomentsViewModel, onBack: () -> Unit, onUploaded: () -> Unit) {
    val context = LocalContext.current
    // Holds prebuilt composable lambdas for the back icon, the caption placeholder and the
    // change-media label used below.
    val singletons = MomentsCaptureScreenSingletons
    val isLoading by viewModel.isLoading.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val uploadSuccess by viewModel.uploadSuccess.collectAsStateWithLifecycle()
    var isVideo by remember { mutableStateOf(false) }
    var mediaUri by remember { mutableStateOf<Uri?>(null) }
    var caption by remember { mutableStateOf("") }
    var durationMs by remember { mutableLongStateOf(0L) }
    // startMs and endMs stay as state objects rather than delegated values, so MomentVideoTrim and
    // its effects read and write the same values.
    val startMs = remember { mutableLongStateOf(0L) }
    val endMs = remember { mutableLongStateOf(0L) }
    // A null result means the user backed out, and the current media stays. isVideo still holds
    // the mode the picker was opened in, because the chips are hidden once media is set.
    val picker = rememberLauncherForActivityResult(PickVisualMedia()) { uri ->
        if (uri != null) {
            viewModel.clearError()
            mediaUri = uri
            if (isVideo) {
                durationMs = videoDurationMs(context, uri)
                startMs.longValue = 0L
                // At most the first 30 s is kept. A 45_000 ms video gets 0..30_000, a 12_000 ms
                // one gets 0..12_000, and an unreadable one (duration 0) gets 0..0.
                endMs.longValue = durationMs.coerceAtMost(30_000L)
            }
        }
    }
    // The picker is filtered to the mode set by the chips, and the same lambda serves both the
    // first pick and Change.
    val pick = { picker.launch(PickVisualMediaRequest(if (isVideo) PickVisualMedia.VideoOnly else PickVisualMedia.ImageOnly)) }
    // The success flag lives in the view model, so it is cleared before leaving. Otherwise a later
    // screen on the same view model would see it still true and leave at once.
    LaunchedEffect(uploadSuccess) {
        if (uploadSuccess) {
            viewModel.clearUploadSuccess()
            onUploaded()
        }
    }

    MirrorScaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.moments_upload_title), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onBack, content = singletons.backIcon) },
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Copied to a local val so that the delegated state smart-casts to non-null in the
            // editor branch.
            val uri = mediaUri
            if (uri == null) {
                Text(stringResource(R.string.moments_capture_subtitle), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.moments_upload_instructions), color = TextSecondary, textAlign = TextAlign.Center)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(selected = !isVideo, onClick = { isVideo = false }, label = { Text(stringResource(R.string.moments_type_photo)) })
                    FilterChip(selected = isVideo, onClick = { isVideo = true }, label = { Text(stringResource(R.string.moments_type_video)) })
                }
                Button(onClick = pick) { Text(stringResource(R.string.moments_open_gallery_button)) }
            } else {
                // One full-width 9:16 portrait frame, shared by the video player and the image
                // preview.
                val preview = Modifier.fillMaxWidth().aspectRatio(9f / 16f).clip(RoundedCornerShape(16.dp))
                if (isVideo) {
                    MomentVideoTrim(uri, durationMs, startMs, endMs, preview)
                } else {
                    AsyncImage(model = uri, contentDescription = null, modifier = preview, contentScale = ContentScale.Crop)
                }
                OutlinedTextField(value = caption, onValueChange = { caption = it }, placeholder = singletons.captionPlaceholder, modifier = Modifier.fillMaxWidth())
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Both buttons are disabled while an upload runs, so the media cannot be
                    // swapped under it.
                    OutlinedButton(onClick = pick, enabled = !isLoading, content = singletons.changeMediaLabel)
                    // A video is sent with the trim bounds in milliseconds as they stand at click
                    // time. A photo carries only the caption.
                    Button(
                        onClick = {
                            if (isVideo) viewModel.uploadVideoMoment(context, uri, startMs.longValue, endMs.longValue, caption)
                            else viewModel.uploadMoment(context, uri, caption)
                        },
                        enabled = !isLoading,
                    ) {
                        if (isLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(stringResource(R.string.moments_share_button))
                    }
                }
                Text(stringResource(R.string.moments_expire_hint), color = TextSecondary, fontSize = 12.sp)
            }
            // Drawn after either branch, so a view model error shows under the chooser as well as
            // under the editor.
            error?.let { Text(it, color = Color.Red, textAlign = TextAlign.Center) }
        }
    }
}

/** The picked video playing in a loop over the kept range, with the trimmer that sets it. */
@Composable
private fun MomentVideoTrim(uri: Uri, durationMs: Long, startMs: MutableLongState, endMs: MutableLongState, modifier: Modifier) {
    val context = LocalContext.current
    val activePlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val currentPositionMs = remember { mutableLongStateOf(0L) }
    // A player is built and prepared per uri. Picking another video replaces it and re-keys the
    // effects below.
    val exoPlayer = remember(uri) { ExoPlayer.Builder(context).build().apply { setMediaItem(MediaItem.fromUri(uri)); prepare() } }
    // Publishes the player to activePlayer for the trimmer's seeks. PlayerDisposableEffect's
    // result becomes this effect's dispose handler.
    DisposableEffect(exoPlayer) {
        activePlayer.value = exoPlayer
        PlayerDisposableEffect(exoPlayer, activePlayer)
    }
    // Also keyed on the start value, so each move of the start handle reruns seekAndPlay for the
    // new start.
    LaunchedEffect(exoPlayer, startMs.longValue) { seekAndPlay(exoPlayer, startMs) }
    // Keyed only on the player. loopPlayback gets the state objects themselves, so it sees later
    // trim values without being restarted.
    LaunchedEffect(exoPlayer) { loopPlayback(exoPlayer, endMs, startMs, currentPositionMs) }
    // AndroidView runs its factory only once, so key() forces a new SurfaceView, attached to the
    // new player, whenever a player is built.
    key(exoPlayer) { AndroidView(factory = { SurfaceView(it).also(exoPlayer::setVideoSurfaceView) }, modifier = modifier) }
    // Trim edits write both bounds back into the shared states that MomentsCaptureScreen uploads
    // with. Seeks go through activePlayer and do nothing while it is null.
    ModernVideoTrimmer(
        videoUri = uri,
        durationMs = durationMs,
        startMs = startMs.longValue,
        endMs = endMs.longValue,
        currentPositionMs = currentPositionMs.longValue,
        onTrimChanged = { start, end ->
            startMs.longValue = start
            endMs.longValue = end
        },
        onSeek = { activePlayer.value?.seekTo(it) },
    )
}

/** The video's length as its metadata gives it, 0 when unknown. */
private fun videoDurationMs(context: Context, uri: Uri): Long {
    // The duration key is a millisecond string. A missing or non-numeric value gives 0, and so
    // does any exception while opening the uri. The retriever is released in finally on every
    // path.
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, uri)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
    } catch (e: Exception) {
        0L
    } finally {
        retriever.release()
    }
}
