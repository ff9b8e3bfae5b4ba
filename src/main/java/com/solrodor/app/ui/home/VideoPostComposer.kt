/*
 * Runs the video post composer: first a gallery pick, then the steps in enum order, with Back and
 * Next moving one step at a time. Trim range, crop rectangle, extracted frames and cover index
 * live in remember. The video URI, filter, caption, limits and processing state come from the view
 * model's flows. Frames are taken on the IO dispatcher once the step is past Crop. They feed the
 * filter strip preview, the cover choices and the bitmap handed to postVideo. The Trim, Crop and
 * Filter steps each build their own looping ExoPlayer, tied to the URI and released through that
 * step's disposable when the step leaves composition.
 */
package com.solrodor.app.ui.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.SurfaceView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.annotation.OptIn
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import com.solrodor.app.R
import com.solrodor.app.ui.components.MirrorScaffold
import com.solrodor.app.ui.components.ModernVideoTrimmer
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import com.solrodor.app.viewmodel.VideoPostComposerViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The exported video's width to height (480 by 600). */
private const val TARGET_ASPECT = 4f / 5f

/**
 * Entry order matters: navigation steps by ordinal ±1, and "step > VideoStep.Crop" compares
 * ordinals, so reordering changes when frames are extracted.
 */
private enum class VideoStep(@StringRes val title: Int) {
    Trim(R.string.composer_title_trim),
    Crop(R.string.composer_title_crop),
    Filter(R.string.composer_title_filter),
    Cover(R.string.composer_title_cover),
    Caption(R.string.composer_title_new_post),
}

/**
 * A video post, in steps: a video picked from the gallery, trimmed (at most 30 s), its 4:5 crop panned into place, a
 * filter, a cover frame of the kept part, then a caption with hashtag suggestions; Post exports and uploads the video
 * with its poster and, once it is up, [onPosted].
 */
@Composable
fun VideoPostComposerScreen(viewModel: VideoPostComposerViewModel, onBack: () -> Unit, onPosted: () -> Unit) {
    val context = LocalContext.current
    val singletons = VideoPostComposerScreenSingletons
    val videoUri by viewModel.videoUri.collectAsStateWithLifecycle()
    val filter by viewModel.currentFilter.collectAsStateWithLifecycle()
    val caption by viewModel.caption.collectAsStateWithLifecycle()
    val suggestions by viewModel.hashtagSuggestions.collectAsStateWithLifecycle()
    val isProcessing by viewModel.isProcessing.collectAsStateWithLifecycle()
    val canPost by viewModel.canPost.collectAsStateWithLifecycle()
    val error by viewModel.error.collectAsStateWithLifecycle()
    val photoMeta by viewModel.photoMeta.collectAsStateWithLifecycle()
    var step by remember { mutableStateOf(VideoStep.Trim) }
    // All zeros until a video is picked. CropStep then falls back to the target aspect, and the
    // trimmer sees a zero duration.
    var dimensions by remember { mutableStateOf(VideoDimensions(0, 0, 0L)) }
    var startMs by remember { mutableLongStateOf(0L) }
    var endMs by remember { mutableLongStateOf(0L) }
    // The crop is held in fractions of the video and defaults to the whole frame. The Crop step
    // reports a real one as soon as it lays out, and reaching Caption requires passing through
    // Crop.
    var cropRect by remember { mutableStateOf(RectF(0f, 0f, 1f, 1f)) }
    // Kept as State objects rather than delegates; they are read and written through .value.
    val frames = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    val previewFrame = remember { mutableStateOf<Bitmap?>(null) }
    var coverIndex by remember { mutableIntStateOf(0) }
    // A cancelled pick returns null and leaves the current video and step untouched.
    val picker = rememberLauncherForActivityResult(PickVisualMedia()) { uri ->
        if (uri != null) {
            viewModel.setVideoUri(uri)
            dimensions = videoDimensions(context, uri)
            startMs = 0L
            // The trim end starts capped at 30 s. A 45 s video gives 0..30000, a 12 s one
            // 0..12000, and an unreadable length 0..0.
            endMs = dimensions.durationMs.coerceAtMost(30_000L)
            step = VideoStep.Trim
        }
    }
    // Runs once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.checkDailyLimit() }
    // This view model keeps its error until the next post clears it.
    ComposerChecks(canPost, error, {}, onBack) { Text(stringResource(R.string.back), color = MirrorPrimary) }
    // Frames of the kept part, once it is trimmed: the filter strip's preview and the cover choices.
    val trimmed = step > VideoStep.Crop
    // Restarts when the URI, trim bounds or trimmed flag change. While on Trim or Crop it returns
    // early without clearing old frames. Returning past Crop re-extracts the frames and resets the
    // cover to the first.
    LaunchedEffect(videoUri, startMs, endMs, trimmed) {
        val uri = videoUri ?: return@LaunchedEffect
        if (!trimmed) return@LaunchedEffect
        // Decoding runs on IO; the result is assigned back on the effect's own context.
        frames.value = withContext(Dispatchers.IO) { coverFrames(context, uri, startMs, endMs) }
        previewFrame.value = frames.value.firstOrNull()
        coverIndex = 0
    }

    MirrorScaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(if (videoUri == null) R.string.composer_title_new_post else step.title), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(
                        onClick = { if (videoUri == null || step == VideoStep.Trim) onBack() else step = VideoStep.entries[step.ordinal - 1] },
                        content = singletons.backIcon,
                    )
                },
                actions = {
                    if (videoUri == null) return@TopAppBar
                    if (step != VideoStep.Caption) {
                        // Next is disabled on Cover until frames exist; on other steps it is
                        // always enabled.
                        TextButton(
                            onClick = { step = VideoStep.entries[step.ordinal + 1] },
                            enabled = step != VideoStep.Cover || frames.value.isNotEmpty(),
                            content = singletons.nextLabel,
                        )
                    } else {
                        // Sends the chosen cover bitmap, or null if none was extracted. onPosted
                        // runs only when the result is true. A null canPost (not yet known) still
                        // allows posting.
                        TextButton(
                            onClick = { viewModel.postVideo(startMs, endMs, cropRect, frames.value.getOrNull(coverIndex)) { if (it) onPosted() } },
                            enabled = !isProcessing && canPost != false,
                            content = singletons.postLabel,
                        )
                    }
                },
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Copied to a local so the null check smart-casts for the steps below.
            val uri = videoUri
            // The current filter as a color matrix, used only on the cover previews; the player
            // gets its filter through showFilter.
            val colorFilter = ColorFilter.colorMatrix(ColorMatrix(filter.matrixValues))
            val cover = frames.value.getOrNull(coverIndex)
            // With no video, only the picker button shows, and the top bar hides its actions.
            if (uri == null) {
                SelectMedia(Icons.Default.VideoLibrary, stringResource(R.string.composer_title_select_video)) {
                    picker.launch(PickVisualMediaRequest(PickVisualMedia.VideoOnly))
                }
                return@Column
            }
            when (step) {
                VideoStep.Trim -> {
                    // The player seeks to startMs only when it is created. Later trim changes move
                    // it through onSeek as the handles are dragged.
                    val player = StepPlayer(uri, startMs, Modifier.weight(1f).aspectRatio(TARGET_ASPECT), ::VideoTrimStepDisposable)
                    Text(stringResource(R.string.composer_trim_instruction), color = TextSecondary)
                    ModernVideoTrimmer(
                        videoUri = uri,
                        durationMs = dimensions.durationMs,
                        startMs = startMs,
                        endMs = endMs,
                        onTrimChanged = { start, end ->
                            startMs = start
                            endMs = end
                        },
                        onSeek = { player.seekTo(it) },
                    )
                }
                VideoStep.Crop -> CropStep(uri, dimensions, startMs) { cropRect = it }
                VideoStep.Filter -> {
                    // A separate player from the Trim step's. The effect below reapplies the
                    // filter whenever it changes or a new player is built.
                    val player = StepPlayer(uri, startMs, Modifier.weight(1f).aspectRatio(TARGET_ASPECT), ::VideoFilterStepDisposable)
                    LaunchedEffect(player, filter) { showFilter(player, filter) }
                    // One strip item per PhotoFilter entry, each given the first extracted frame
                    // as its preview.
                    val filters = PhotoFilter.entries
                    @Suppress("UNCHECKED_CAST")
                    val item = VideoFilterStepItemContent(filters, filter, viewModel::setFilter, previewFrame) as Any as @Composable LazyItemScope.(Int) -> Unit
                    LazyRow {
                        items(
                            filters.size,
                            key = VideoFilterStepItemKey({ it.name }, filters),
                            contentType = VideoFilterStepContentType(VideoFilterStepContentType, filters),
                            itemContent = item,
                        )
                    }
                }
                // A large preview of the chosen frame with the filter applied; the strip below
                // changes coverIndex.
                VideoStep.Cover -> {
                    Text(stringResource(R.string.composer_cover_instruction), color = TextSecondary)
                    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                        cover?.let { CoverImage(it, colorFilter, Modifier.aspectRatio(TARGET_ASPECT)) }
                    }
                    val list = frames.value
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        items(list.size, key = VideoCoverStepItemKey({ index, _ -> index }, list), contentType = VideoCoverStepItemContentType(list)) {
                            VideoCoverStepItem(list, coverIndex, { index, _ -> coverIndex = index }, filter)(this, it)
                        }
                    }
                }
                VideoStep.Caption -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The Caption step shows the cover small, with the photoMeta instruction
                        // beside it when there is one.
                        cover?.let { CoverImage(it, colorFilter, Modifier.height(96.dp).aspectRatio(TARGET_ASPECT)) }
                        photoMeta?.instruction?.let { Text(it, color = TextSecondary, modifier = Modifier.padding(start = 12.dp)) }
                    }
                    ComposerCaption(caption, suggestions, viewModel::setCaption, viewModel::onSuggestionClick) {
                        Text(stringResource(R.string.composer_caption_placeholder), color = TextSecondary)
                    }
                    // Shown while the view model processes; Post stays disabled for the same flag.
                    if (isProcessing) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CircularProgressIndicator(Modifier.size(18.dp), color = MirrorPrimary, strokeWidth = 2.dp)
                            Text(stringResource(R.string.composer_video_processing), color = TextSecondary)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Crops the bitmap to fill its box, rounds the corners and applies the filter matrix, so the cover
 * looks like the filtered video.
 */
@Composable
private fun CoverImage(frame: Bitmap, colorFilter: ColorFilter, modifier: Modifier) =
    Image(frame.asImageBitmap(), null, modifier.clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop, colorFilter = colorFilter)

/** A step's player of [uri] from [startMs], looping, in a SurfaceView; [release] is the step's effect result that releases it. */
@Composable
private fun StepPlayer(uri: Uri, startMs: Long, modifier: Modifier, release: (ExoPlayer) -> DisposableEffectResult): ExoPlayer {
    val context = LocalContext.current
    // Built once per URI. startMs is read only here, so a later change does not seek an existing
    // player.
    val player = remember(uri) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(uri))
            // Repeats the current item endlessly, so the preview loops.
            repeatMode = Player.REPEAT_MODE_ONE
            prepare()
            seekTo(startMs)
            playWhenReady = true
        }
    }
    // Keyed on the player; the step-specific release supplies the onDispose that frees it.
    DisposableEffect(player) { release(player) }
    // The factory runs once per view and attaches its surface to the player.
    AndroidView(factory = { SurfaceView(it).also(player::setVideoSurfaceView) }, modifier = modifier.background(Color.Black))
    return player
}

/** The player shows the chosen filter as the export will apply it. */
@OptIn(UnstableApi::class)
private fun showFilter(player: ExoPlayer, filter: PhotoFilter) =
    player.setVideoEffects(if (filter == PhotoFilter.Original) emptyList() else listOf(VideoColorEffects.forFilter(filter)))

/** The 4:5 frame over the video, which a drag pans along the side that overflows; [onCropChanged] gets the crop in fractions. */
@Composable
private fun ColumnScope.CropStep(uri: Uri, dimensions: VideoDimensions, startMs: Long, onCropChanged: (RectF) -> Unit) {
    // Width over height, falling back to the target 4:5 when the size is unknown. For 1920×1080,
    // about 1.78 > 0.8, so the video is wider than the frame.
    val videoAspect = if (dimensions.width > 0 && dimensions.height > 0) dimensions.width.toFloat() / dimensions.height else TARGET_ASPECT
    val pan = remember(uri) { mutableStateOf(Offset.Zero) }
    Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
        BoxWithConstraints(Modifier.aspectRatio(TARGET_ASPECT).clipToBounds(), contentAlignment = Alignment.Center) {
            val viewWidth = constraints.maxWidth.toFloat()
            val viewHeight = constraints.maxHeight.toFloat()
            // Scales the video to cover the 4:5 view. With a 400×500 px view and 16:9 video,
            // content is about 889×500, overflowing 244.5 px on each side horizontally. A 9:16
            // video gives 400×711, overflowing 105.5 px vertically.
            val contentWidth = if (videoAspect > TARGET_ASPECT) viewHeight * videoAspect else viewWidth
            val contentHeight = if (videoAspect > TARGET_ASPECT) viewHeight else viewWidth / videoAspect
            // Re-reports the crop whenever the pan or view size changes, passing content size,
            // pan, view size and the callback.
            LaunchedEffect(pan.value, viewWidth, viewHeight) {
                reportCropRect(contentWidth, pan.value.x, contentHeight, pan.value.y, viewWidth, viewHeight, onCropChanged)
            }
            // requiredSize lets the player exceed the 4:5 box; clipToBounds on the box hides the
            // overflow.
            val size = with(LocalDensity.current) { Modifier.requiredSize(contentWidth.toDp(), contentHeight.toDp()) }
            // The pan is drawn as a layer translation, so dragging does not relayout the player.
            StepPlayer(uri, startMs, size.graphicsLayer { translationX = pan.value.x; translationY = pan.value.y }, ::VideoCropStepDisposable)
            // A transparent overlay matching the box takes the drags. Half the overflow on each
            // axis goes to detectCropPan, for example 244.5 and 0 for the 16:9 case.
            Box(
                Modifier.matchParentSize().pointerInput(videoAspect, viewWidth, viewHeight) {
                    detectCropPan(videoAspect, TARGET_ASPECT, (contentWidth - viewWidth) / 2f, (contentHeight - viewHeight) / 2f, pan)
                }
            )
        }
    }
    // Exactly equal aspects give the perfect-fit hint; any difference picks a swipe direction.
    val hint = when {
        videoAspect > TARGET_ASPECT -> R.string.composer_crop_swipe_horizontal
        videoAspect < TARGET_ASPECT -> R.string.composer_crop_swipe_vertical
        else -> R.string.composer_crop_perfect_fit
    }
    Text(stringResource(hint), color = TextSecondary)
}

/** The picked video's size (as it plays, turned by its rotation) and length from its metadata; 0 where it gives none. */
private fun videoDimensions(context: Context, uri: Uri): VideoDimensions {
    // The retriever is released in finally on both the success and failure paths.
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, uri)
        // A missing or non-numeric metadata value reads as 0.
        fun value(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
        val width = value(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        val height = value(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        // A rotation of 90 or 270 swaps the sides: 1920×1080 rotated 90 becomes 1080×1920, while
        // 180 keeps them.
        val turned = value(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 != 0L
        VideoDimensions(if (turned) height else width, if (turned) width else height, value(MediaMetadataRetriever.METADATA_KEY_DURATION))
    } catch (e: Exception) {
        VideoDimensions(0, 0, 0L)
    } finally {
        retriever.release()
    }
}

/** Eight frames spread over the kept part, from its start: the cover choices. */
private fun coverFrames(context: Context, uri: Uri, startMs: Long, endMs: Long): List<Bitmap> {
    // Times are in microseconds. Integer steps of range/8 mean a 2000–10000 ms range samples 2000,
    // 3000 … 9000 ms, never the end. Null frames are dropped, so fewer than eight may come back.
    val retriever = MediaMetadataRetriever()
    return try {
        retriever.setDataSource(context, uri)
        (0 until 8).mapNotNull { retriever.getFrameAtTime((startMs + it * (endMs - startMs) / 8) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST) }
    } catch (e: Exception) {
        // A failure returns no frames, which keeps Next disabled on the Cover step.
        emptyList()
    } finally {
        retriever.release()
    }
}
