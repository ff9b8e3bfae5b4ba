package com.solrodor.app.ui.moments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.settleOffsetY2(offsetY: MutableFloatState) {
    launch {
        // Launched rather than awaited, so the caller returns before the offset reaches 0.
        Animatable(offsetY.floatValue).animateTo(
            0f,
            spring(dampingRatio = 0.85f, stiffness = 1400f),
        ) {
            // offsetY, not the local Animatable, is the state other code reads.
            offsetY.floatValue = value
        }
    }
}
