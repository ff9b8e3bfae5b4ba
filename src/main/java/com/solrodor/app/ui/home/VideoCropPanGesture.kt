/*
 * Turns drag gestures into a shared pan offset, so a video can slide inside a crop frame of a
 * different aspect ratio. The caller reads pan to place the video and supplies the pan limit for
 * each axis.
 */
package com.solrodor.app.ui.home

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Detects drag gestures for crop panning, moving only along the axis on which the video overflows. */
internal suspend fun PointerInputScope.detectCropPan(
    videoAspectRatio: Float,
    targetAspectRatio: Float,
    maxPanX: Float,
    maxPanY: Float,
    pan: MutableState<Offset>,
) {
    // Consuming each change stops parent scrollables from also acting on the drag.
    detectDragGestures { change, offset ->
        change.consume()
        // If the two ratios are equal, neither branch matches and pan does not change. For
        // example, a 16:9 video in a 1:1 frame pans only on x, within ±maxPanX, and y is forced to
        // 0. Both limits must be non-negative, or coerceIn throws.
        when {
            videoAspectRatio > targetAspectRatio -> {
                pan.value =
                    Offset(
                        x = (pan.value.x + offset.x).coerceIn(-maxPanX, maxPanX),
                        y = 0f,
                    )
            }
            videoAspectRatio < targetAspectRatio -> {
                pan.value =
                    Offset(
                        x = 0f,
                        y = (pan.value.y + offset.y).coerceIn(-maxPanY, maxPanY),
                    )
            }
        }
    }
}
