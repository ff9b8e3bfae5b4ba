/*
 * Press handler that holds isPressed true until the press is released or cancelled, then resets it
 * to false.
 */
package com.solrodor.app.ui.profile

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.statItemPressGesture(
    isPressed: MutableState<Boolean>,
    offset: Offset,
) {
    isPressed.value = true
    tryAwaitRelease()
    isPressed.value = false
}
