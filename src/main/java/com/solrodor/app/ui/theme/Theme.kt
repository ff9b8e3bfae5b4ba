/*
 * Builds the app's shape set and a fixed dark color scheme, and `MirrorTheme` hands both to
 * `MaterialTheme` for all content inside it.
 */
package com.solrodor.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Corner radii of 8, 12 and 20 dp. Screens also use `Shapes.medium` directly for cards and
 * buttons.
 */
val Shapes = androidx.compose.material3.Shapes(
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(20.dp),
)

/**
 * `surfaceVariant` reuses Gunmetal, so surfaces and variant surfaces look the same; `error` comes
 * from the lower-camel `mirrorError`.
 */
private val MirrorColorScheme = darkColorScheme(
    primary = MirrorPrimary,
    onPrimary = Color.White,
    secondary = MirrorSecondary,
    onSecondary = Color.White,
    tertiary = MirrorTertiary,
    background = Onyx,
    onBackground = Color.White,
    surface = Gunmetal,
    onSurface = Color.White,
    surfaceVariant = Gunmetal,
    onSurfaceVariant = TextSecondary,
    outline = MirrorBorder,
    error = mirrorError,
)

/** The app's one theme: dark, whatever the system setting. */
@Composable
fun MirrorTheme(content: @Composable () -> Unit) {
    // No system dark-mode query is made; the same scheme applies everywhere.
    MaterialTheme(colorScheme = MirrorColorScheme, shapes = Shapes, content = content)
}
