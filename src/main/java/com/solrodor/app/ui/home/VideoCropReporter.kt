/*
 * Turns a clamped pan offset into the visible crop window as fractions of the content size, and
 * passes it to onCropChanged as a RectF.
 */
package com.solrodor.app.ui.home

import android.graphics.RectF
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/** Reports crop rect in normalized coordinates [0..1]. */
internal fun reportCropRect(
    contentWidth: Float,
    clampedPanX: Float,
    contentHeight: Float,
    clampedPanY: Float,
    viewWidth: Float,
    viewHeight: Float,
    onCropChanged: (RectF) -> Unit,
) {
    // The sign is negated because moving the content left shows a window further right.
    val uvLeft = if (contentWidth > 0f) (-clampedPanX / contentWidth) else 0f
    val uvTop = if (contentHeight > 0f) (-clampedPanY / contentHeight) else 0f
    // If the content size is zero, the crop falls back to the full width or height.
    val uvWidth = if (contentWidth > 0f) (viewWidth / contentWidth) else 1f
    val uvHeight = if (contentHeight > 0f) (viewHeight / contentHeight) else 1f

    // Example: with content 200, view 100 and pan -25, uvLeft is 0.125 and uvWidth is 0.5, which
    // gives left 0.375 and right 0.875. The clamp keeps the window inside [0, 1].
    val finalLeft = (0.5f - uvWidth / 2f + uvLeft).coerceIn(0f, (1f - uvWidth).coerceAtLeast(0f))
    val finalTop = (0.5f - uvHeight / 2f + uvTop).coerceIn(0f, (1f - uvHeight).coerceAtLeast(0f))

    onCropChanged(
        RectF(
            finalLeft,
            finalTop,
            (finalLeft + uvWidth).coerceIn(finalLeft, 1f),
            (finalTop + uvHeight).coerceIn(finalTop, 1f),
        ),
    )
}
