/*
 * Slides the whole trim window with a horizontal drag while keeping its length: the pixel offset
 * accumulated since drag start becomes milliseconds and shifts the start captured at drag start.
 * The start is clamped between 0 and duration minus span, the end follows at the same span, and
 * the new range is reported before playback seeks to the new start.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.dragTrimWindow(
    currentSafeStartMs: State<Long>,
    currentSafeEndMs: State<Long>,
    totalWidthPx: Float,
    currentDurationMs: State<Long>,
    currentOnTrimChanged: State<(Long, Long) -> Unit>,
    currentOnSeek: State<((Long) -> Unit)?>,
) {
    var initialStartMs = 0L
    var initialEndMs = 0L
    var dragAccumulatorPx = 0f
    // Example: -100 px of drag on a 500 px width over 10000 ms is -2000 ms, which moves a
    // 3000–6000 window to 1000–4000; dragging further left pins the start at 0.
    detectDragGestures(
        onDragStart = {
            dragAccumulatorPx = 0f
            initialStartMs = currentSafeStartMs.value
            initialEndMs = currentSafeEndMs.value
        },
        onDrag = { change, delta ->
            change.consume()
            dragAccumulatorPx += delta.x
            val durationMs = currentDurationMs.value
            val deltaMs = (dragAccumulatorPx / totalWidthPx * durationMs).toLong()
            val rangeSpan = initialEndMs - initialStartMs
            var newStart = (initialStartMs + deltaMs).coerceIn(0L, durationMs - rangeSpan)
            var newEnd = newStart + rangeSpan
            if (newEnd > durationMs) {
                newEnd = durationMs
                newStart = newEnd - rangeSpan
            }
            currentOnTrimChanged.value(newStart, newEnd)
            currentOnSeek.value?.invoke(newStart)
        },
    )
}
