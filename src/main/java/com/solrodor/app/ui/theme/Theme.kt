package com.solrodor.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Dark theme: onyx background, gunmetal cards and dialogs, blue primary. */
val mirrorPrimary = Color(0xFF3D8BFF)
val gunmetal = Color(0xFF2A3439)
val onyx = Color(0xFF111214)

@Composable
fun MirrorTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(primary = mirrorPrimary, background = onyx, surface = gunmetal),
        content = content
    )
}
