package com.solrodor.app.ui.profile

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// Marks the stat item pressed until the gesture is released or cancelled.
internal suspend fun PressGestureScope.awaitPublicStatPress(isPressed: MutableState<Boolean>, pressOffset: Offset) {
    isPressed.value = true
    // Suspends until release or cancel; the flag is cleared in both cases.
    tryAwaitRelease()
    isPressed.value = false
}
