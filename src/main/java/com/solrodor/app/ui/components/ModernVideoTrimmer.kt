/*
 * Renders a video trim control with three parts: a header showing the start timecode, the selected
 * length and the end timecode; a filmstrip stage with the outside region dimmed, a bordered
 * selection window, a playhead and two drag handles; and a footer with hints. The caller owns the
 * trim range. The composable clamps the incoming values, maps them to pixel positions from the
 * stage width, and reports changes only through onTrimChanged and the optional onSeek. The gesture
 * handlers restart only when the stage width changes, and they read the current range, duration
 * and callbacks through rememberUpdatedState holders. Thumbnails load on the IO dispatcher into a
 * state holder keyed on the URI and the clamped duration. While that list is empty, an eight-cell
 * gradient strip is drawn instead.
 */
package com.solrodor.app.ui.components

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrodor.app.R
import com.solrodor.app.ui.theme.Gunmetal
import com.solrodor.app.ui.theme.MirrorPrimary
import com.solrodor.app.ui.theme.TextSecondary
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Controlled component: startMs and endMs are only displayed after clamping and are never stored
 * here, so the caller must write the values from onTrimChanged back into its own state, as the
 * preview does, or the handles snap back on the next recomposition.
 */
@Composable
fun ModernVideoTrimmer(
    videoUri: Uri?,
    durationMs: Long,
    startMs: Long,
    endMs: Long,
    modifier: Modifier = Modifier,
    currentPositionMs: Long = startMs,
    maxDurationMs: Long = 30_000L,
    minDurationMs: Long = 1_000L,
    accentColor: Color = MirrorPrimary,
    frameHeight: Dp = 60.dp,
    onTrimChanged: (Long, Long) -> Unit,
    onSeek: ((Long) -> Unit)? = null
) {
    val context = LocalContext.current
    val inspectionMode = LocalInspectionMode.current
    val density = LocalDensity.current

    // A zero or negative duration becomes 1000 ms. This keeps the pixel divisions below away from
    // dividing by zero.
    val safeDurationMs = durationMs.coerceAtLeast(1000L)
    // Start is capped so that at least minDurationMs still fits before the end. For example,
    // duration 45000 and min 1000 give a range of 0..44000. minDurationMs must not exceed
    // safeDurationMs, because coerceIn throws on an empty range.
    val safeStartMs = startMs.coerceIn(0L, safeDurationMs - minDurationMs)
    // End is pushed to at least start + minDurationMs. For example, start 2000 with a passed end
    // of 2500 yields 3000. Because of the cap on start, this range is never empty once the line
    // above succeeds.
    val safeEndMs = endMs.coerceIn(safeStartMs + minDurationMs, safeDurationMs)

    // The pointerInput blocks below are keyed only on containerWidthPx, so they survive
    // recompositions. They read range, duration and callbacks from these holders to see the latest
    // values instead of the ones captured when the gesture coroutine started.
    val currentStartMsState = rememberUpdatedState(safeStartMs)
    val currentEndMsState = rememberUpdatedState(safeEndMs)
    val currentDurationMsState = rememberUpdatedState(safeDurationMs)
    val currentTrimChangedState = rememberUpdatedState(onTrimChanged)
    val currentSeekState = rememberUpdatedState(onSeek)

    // Keying the holder on URI and duration drops the old bitmaps and shows the fallback strip as
    // soon as either changes.
    val thumbnailsState = remember(videoUri, safeDurationMs) { mutableStateOf<List<Bitmap>>(emptyList()) }
    val thumbnails by thumbnailsState

    // Previews skip loading, so the gradient fallback always shows there. The loader gets the
    // state holder itself and runs off the main thread. The duration check always passes, since
    // the duration is clamped to at least 1000 ms.
    LaunchedEffect(videoUri, safeDurationMs, inspectionMode) {
        if (!inspectionMode && videoUri != null && safeDurationMs > 0) {
            withContext(Dispatchers.IO) {
                loadVideoThumbnails(context, videoUri, safeDurationMs, thumbnailsState)
            }
        }
    }

    // For example, 2000..18000 gives 16.0, shown as "16.0s" in the centre pill.
    val targetDurationSec = ((safeEndMs - safeStartMs).toFloat() / 1000f).coerceAtLeast(0f)

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF121216), RoundedCornerShape(16.dp))
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(16.dp))
            .padding(14.dp),
    ) {
        // --- Header Info ---
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color.White.copy(alpha = 0.08f),
            ) {
                Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.ContentCut, contentDescription = null, modifier = Modifier.size(12.dp), tint = accentColor)
                    Spacer(Modifier.width(4.dp))
                    Text(formatTimecode(safeStartMs), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }

            Surface(
                shape = CircleShape,
                color = accentColor.copy(alpha = 0.15f),
                border = androidx.compose.foundation.BorderStroke(1.dp, accentColor.copy(alpha = 0.4f)),
            ) {
                // Locale.US keeps the decimal point a dot whatever the device locale is.
                Text(
                    text = "${String.format(Locale.US, "%.1f", targetDurationSec)}s",
                    color = accentColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                )
            }

            Surface(
                shape = RoundedCornerShape(8.dp),
                color = Color.White.copy(alpha = 0.08f),
            ) {
                Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(formatTimecode(safeEndMs), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(4.dp))
                    Icon(Icons.Default.Schedule, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.White.copy(alpha = 0.6f))
                }
            }
        }

        // --- Interactive Slider Stage ---
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(frameHeight) // Uses dynamic frame height parameter
        ) {
            // The measured stage width is the pixel scale for every position below. Time maps
            // linearly onto it, with no inset for the handles.
            val containerWidthPx = with(density) { maxWidth.toPx() }
            // The 36 dp touch box is wider than the visible 16 dp bar, which makes the handles
            // easier to grab.
            val handleWidth = 36.dp
            val handleWidthPx = with(density) { handleWidth.toPx() }
            val handleBarWidth = 16.dp

            val durationFloat = safeDurationMs.toFloat()
            // For a 1000 px stage and 45000 ms: start 2000 lands at about 44.4 px and end 18000 at
            // 400 px.
            val startXPx = (safeStartMs / durationFloat) * containerWidthPx
            val endXPx = (safeEndMs / durationFloat) * containerWidthPx
            // The playback fraction is clamped to 0..1, so a position past the ends pins to an
            // edge instead of drawing off-stage.
            val playXPx = ((currentPositionMs / durationFloat).coerceIn(0f, 1f)) * containerWidthPx

            // Background Filmstrip or Fallback Gradient
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Gunmetal),
            ) {
                // Each bitmap gets weight 1f, so however many the loader publishes, they share the
                // width equally. Crop fills each cell without distortion.
                if (thumbnails.isNotEmpty()) {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.Start
                    ) {
                        thumbnails.forEach { bitmap ->
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight(),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                } else {
                    // Fallback Filmstrip Gradient
                    Row(
                        modifier = Modifier.fillMaxSize(),
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Eight placeholder cells, each with two faint dots 8 px from the top and
                        // bottom edges.
                        repeat(8) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .fillMaxHeight()
                                    .background(
                                        Brush.verticalGradient(
                                            colors = listOf(
                                                Color(0xFF2A2A35),
                                                Color(0xFF1A1A22)
                                            )
                                        )
                                    ),
                                contentAlignment = Alignment.Center
                            ) {
                                Canvas(modifier = Modifier.fillMaxSize()) {
                                    drawCircle(
                                        color = Color.White.copy(alpha = 0.15f),
                                        radius = 3f,
                                        center = Offset(size.width / 2f, 8f)
                                    )
                                    drawCircle(
                                        color = Color.White.copy(alpha = 0.15f),
                                        radius = 3f,
                                        center = Offset(size.width / 2f, size.height - 8f)
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Dim areas outside trimmed region
            Canvas(modifier = Modifier.fillMaxSize()) {
                // Skipped when the selection starts at the left edge, which would otherwise be a
                // zero-width rectangle.
                if (startXPx > 0f) {
                    drawRect(
                        color = Color.Black.copy(alpha = 0.68f),
                        topLeft = Offset(0f, 0f),
                        size = Size(startXPx, size.height)
                    )
                }
                // Same for the right side: it is drawn only when the end is short of the full
                // width, covering endXPx to the edge.
                if (endXPx < containerWidthPx) {
                    drawRect(
                        color = Color.Black.copy(alpha = 0.68f),
                        topLeft = Offset(endXPx, 0f),
                        size = Size(containerWidthPx - endXPx, size.height)
                    )
                }
            }

            // Highlight Selection Border Frame
            Box(
                modifier = Modifier
                    .offset(x = with(density) { startXPx.toDp() })
                    .width(with(density) { (endXPx - startXPx).coerceAtLeast(0f).toDp() })
                    .fillMaxHeight()
                    .border(
                        width = 2.5.dp,
                        brush = Brush.verticalGradient(listOf(accentColor, accentColor.copy(alpha = 0.85f))),
                        shape = RoundedCornerShape(2.dp)
                    )
                    .pointerInput(containerWidthPx) {
                        // Dragging the selection moves the whole trimmed range
                        dragTrimWindow(currentStartMsState, currentEndMsState, containerWidthPx, currentDurationMsState, currentTrimChangedState, currentSeekState)
                    }
            )

            // Playhead Line Indicator
            if (playXPx in startXPx..endXPx) {
                // This block is reached only while the playhead lies inside the selection.
                // Shifting it left by 1 dp roughly centres the 2.5 dp line on playXPx.
                Box(
                    modifier = Modifier
                        .offset(x = with(density) { (playXPx - 1.dp.toPx()).toDp() })
                        .width(2.5.dp)
                        .fillMaxHeight()
                        .shadow(4.dp, CircleShape, spotColor = Color.White)
                        .background(Color.White)
                ) {
                    // A small dot caps the top of the playhead line.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .align(Alignment.TopCenter)
                            .background(Color.White, CircleShape)
                    )
                }
            }

            // Left Drag Handle Block
            Box(
                modifier = Modifier
                    .offset(x = with(density) { (startXPx - handleWidthPx / 2f).toDp() })
                    .width(handleWidth)
                    .fillMaxHeight()
                    .pointerInput(containerWidthPx) {
                        // The left handle leaves end fixed; the seek goes to the new start so the player shows the
                        // cut-in frame.
                        detectTrimDrag(containerWidthPx, minDurationMs, maxDurationMs, currentStartMsState, currentEndMsState, currentDurationMsState, currentTrimChangedState, currentSeekState)
                    },
                contentAlignment = Alignment.Center
            ) {
                // The outer box is offset by half its width, so its centre sits on startXPx. This
                // inner bar is the visible part, rounded only on its outer (left) corners.
                Box(
                    modifier = Modifier
                        .width(handleBarWidth)
                        .fillMaxHeight()
                        .shadow(6.dp, RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp))
                        .background(accentColor, RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // Grip detail on drag handle
                    Column(
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(modifier = Modifier.size(width = 2.dp, height = 12.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape))
                        Box(modifier = Modifier.size(width = 2.dp, height = 12.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape))
                    }
                }
            }

            // Right Drag Handle Block
            Box(
                modifier = Modifier
                    .offset(x = with(density) { (endXPx - handleWidthPx / 2f).toDp() })
                    .width(handleWidth)
                    .fillMaxHeight()
                    .pointerInput(containerWidthPx) {
                        // The right handle leaves start fixed.
                        dragTrimRange(currentStartMsState, currentEndMsState, containerWidthPx, minDurationMs, maxDurationMs, currentDurationMsState, currentTrimChangedState, currentSeekState)
                    },
                contentAlignment = Alignment.Center
            ) {
                // Mirror of the left handle: the outer box is centred on endXPx, and this bar is
                // rounded on its right corners.
                Box(
                    modifier = Modifier
                        .width(handleBarWidth)
                        .fillMaxHeight()
                        .shadow(6.dp, RoundedCornerShape(topEnd = 8.dp, bottomEnd = 8.dp))
                        .background(accentColor, RoundedCornerShape(topEnd = 8.dp, bottomEnd = 8.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    // Grip detail on drag handle
                    Column(
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(modifier = Modifier.size(width = 2.dp, height = 12.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape))
                        Box(modifier = Modifier.size(width = 2.dp, height = 12.dp).background(Color.Black.copy(alpha = 0.5f), CircleShape))
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))

        // --- Hint / Instruction Footer ---
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.trimmer_drag_instruction),
                color = TextSecondary,
                fontSize = 11.sp,
            )
            // Integer division truncates, so 30000 shows 30 and 30500 also shows 30.
            Text(
                text = stringResource(R.string.trimmer_max_limit, maxDurationMs / 1000L),
                color = TextSecondary.copy(alpha = 0.7f),
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Formats milliseconds as minutes and seconds, dropping the sub-second part.
 */
private fun formatTimecode(timeMs: Long): String {
    // Negative input clamps to zero, so it prints "00:00".
    val totalSeconds = (timeMs / 1000L).coerceAtLeast(0L)
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    // Minutes are not wrapped into hours: 75000 ms gives "01:15" and 3600000 ms gives "60:00".
    // Values of 100 minutes or more simply widen the field.
    return String.format(Locale.US, "%02d:%02d", minutes, seconds)
}

@Preview(showBackground = true, backgroundColor = 0xFF121115, widthDp = 400)
@Composable
fun PreviewModernVideoTrimmer() {
    // The preview holds start and end in its own state and writes them back from onTrimChanged.
    // This is how the trimmer's handles actually move.
    var startMs by remember { mutableLongStateOf(2000L) }
    var endMs by remember { mutableLongStateOf(18000L) }

    Box(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        // With a null URI and inspection mode on, the gradient fallback is drawn. The 45 s clip is
        // longer than the 30 s limit, so the dimmed regions and both handles are visible.
        ModernVideoTrimmer(
            videoUri = null,
            durationMs = 45000L,
            startMs = startMs,
            endMs = endMs,
            currentPositionMs = 8000L,
            maxDurationMs = 30000L,
            onTrimChanged = { s, e ->
                startMs = s
                endMs = e
            }
        )
    }
}
