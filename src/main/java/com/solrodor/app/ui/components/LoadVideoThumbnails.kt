/*
 * Extracts eight frames spread evenly across the video, scales each to 120 px tall while keeping
 * its aspect ratio, and publishes them to the given state.
 */
package com.solrodor.app.ui.components

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.compose.runtime.MutableState

internal fun loadVideoThumbnails(
    context: Context,
    videoUri: Uri,
    safeDurationMs: Long,
    thumbnails: MutableState<List<Bitmap>>,
) {
    val retriever = MediaMetadataRetriever()
    val result = mutableListOf<Bitmap>()
    try {
        retriever.setDataSource(context, videoUri)
        val thumbCount = 8
        val sliceDuration = safeDurationMs / thumbCount
        for (i in 0 until thumbCount) {
            // Samples the midpoint of slice i, in microseconds as getFrameAtTime expects; for
            // 10000 ms each slice is 1250 ms, so i=0 samples 625 ms.
            val timeUs = (i * sliceDuration + sliceDuration / 2) * 1000L
            val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            if (frame != null) {
                // A 1920x1080 frame becomes 213x120; the minimum of 1 keeps the width valid for
                // very tall frames.
                result +=
                    Bitmap.createScaledBitmap(
                        frame,
                        (120 * (frame.width.toFloat() / frame.height)).toInt().coerceAtLeast(1),
                        120,
                        true,
                    )
            }
        }
    } catch (e: Exception) {
        // Keep whatever frames were extracted before the failure.
    } finally {
        try {
            // Runs even after a failure, and any error from release is ignored.
            retriever.release()
        } catch (e: Exception) {
        }
    }
    // If no frames were extracted, the previous thumbnails stay in place.
    if (result.isNotEmpty()) {
        thumbnails.value = result
    }
}
