/*
 * Turns a horizontal drag into a new trim end while keeping the start fixed: each move converts
 * the pixel offset accumulated since drag start into milliseconds, shifts and clamps the end,
 * reports the range and seeks to the new end.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.dragTrimRange(
    currentSafeStartMs: State<Long>,
    currentSafeEndMs: State<Long>,
    totalWidthPx: Float,
    minDurationMs: Long,
    maxDurationMs: Long,
    currentDurationMs: State<Long>,
    currentOnTrimChanged: State<(Long, Long) -> Unit>,
    currentOnSeek: State<((Long) -> Unit)?>,
) {
    // Base values are captured at drag start, so each move measures from one fixed point instead
    // of compounding.
    var initialStartMs = 0L
    var initialEndMs = 0L
    var dragAccumulatorPx = 0f
    // Example: 100 px of drag on a 400 px width over 60000 ms adds 15000 ms, so end 20000 becomes
    // 35000, which is capped to 30000 if start is 5000 and the maximum is 25000.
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
            var newEnd = (initialEndMs + deltaMs).coerceIn(initialStartMs + minDurationMs, durationMs)
            if (newEnd - initialStartMs > maxDurationMs) newEnd = initialStartMs + maxDurationMs
            currentOnTrimChanged.value(initialStartMs, newEnd)
            currentOnSeek.value?.invoke(newEnd)
        },
    )
}
