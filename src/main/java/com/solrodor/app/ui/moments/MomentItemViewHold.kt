/*
 * Marks isHolding true for as long as a press lasts, and clears it once the press is released or
 * cancelled.
 */
package com.solrodor.app.ui.moments

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.holdWhilePressed(isHolding: MutableState<Boolean>, offset: Offset) {
    isHolding.value = true
    tryAwaitRelease()
    isHolding.value = false
}
