package com.solrodor.app.ui.moments

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.settleOffsetY(offsetY: MutableFloatState) {
    launch {
        // Launched rather than awaited, so the caller returns before the offset reaches 0.
        // Springs from the current drag offset back to 0; damping 0.85 allows a slight overshoot.
        Animatable(offsetY.floatValue).animateTo(
            0f,
            spring(dampingRatio = 0.85f, stiffness = 1400f),
        ) {
            // The result is written back every frame so that readers of offsetY follow it.
            // offsetY, not the local Animatable, is the state other code reads.
            offsetY.floatValue = value
        }
    }
}
