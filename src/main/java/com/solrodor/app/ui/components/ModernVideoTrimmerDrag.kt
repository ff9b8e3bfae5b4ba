/*
 * Turns a horizontal drag into a new trim start while the end stays where it was when the drag
 * began. Each result is reported through currentOnTrimChanged and, if set, currentOnSeek seeks to
 * it.
 */
package com.solrodor.app.ui.components

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectTrimDrag(
    totalWidthPx: Float,
    minDurationMs: Long,
    maxDurationMs: Long,
    currentSafeStartMs: State<Long>,
    currentSafeEndMs: State<Long>,
    currentDurationMs: State<Long>,
    currentOnTrimChanged: State<(Long, Long) -> Unit>,
    currentOnSeek: State<((Long) -> Unit)?>
) {
    // Kept across callbacks and reset in onDragStart, so each drag is measured from the start and
    // end captured at its own beginning.
    var dragOffsetX_local = 0f
    var initialStartMs_local = 0L
    var initialEndMs_local = 0L
    detectDragGestures(
        onDragStart = {
            dragOffsetX_local = 0f
            initialStartMs_local = currentSafeStartMs.value
            initialEndMs_local = currentSafeEndMs.value
        },
        onDrag = { change, dragAmount ->
            change.consume()
            dragOffsetX_local += dragAmount.x
            val deltaMs = ((dragOffsetX_local / totalWidthPx) * currentDurationMs.value).toLong()
            val newStart = initialStartMs_local + deltaMs
            val safeStart = newStart.coerceIn(0L, initialEndMs_local - minDurationMs)
            val newSegmentDuration = initialEndMs_local - safeStart
            // Keep the selected segment no longer than the allowed maximum
            val boundedStart = if (newSegmentDuration > maxDurationMs) {
                // Pulls the start back so the segment is exactly maxDurationMs long: with end
                // 40000, max 30000 and a clamped start of 5000, the segment is 35000, so the start
                // becomes 10000.
                initialEndMs_local - maxDurationMs
            } else {
                safeStart
            }
            currentOnTrimChanged.value.invoke(boundedStart, initialEndMs_local)
            currentOnSeek.value?.invoke(boundedStart)
        }
    )
}
