package com.solrodor.app.ui.theme

import androidx.compose.ui.graphics.Color

// The theme's values under the lower-camel names that some files import. They sit in a file of
// their own because `onyx` and `Onyx` would both compile to getOnyx() in one file class.
val onyx = Onyx
val gunmetal = Gunmetal
val mirrorPrimary = MirrorPrimary
val mirrorSecondary = MirrorSecondary
val mirrorTertiary = MirrorTertiary
val textSecondary = TextSecondary
val textTertiary = TextTertiary
val mirrorError = Color(0xFFFF453A)
val shapes = Shapes
