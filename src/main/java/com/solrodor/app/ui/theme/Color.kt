package com.solrodor.app.ui.theme

import androidx.compose.ui.graphics.Color

// Dark palette: Onyx background, Gunmetal surfaces, the brand blue of R.color.mirror_brand_color.
val Onyx = Color(0xFF0B0B0F)
val Gunmetal = Color(0xFF1E1E24)
val MirrorPrimary = Color(0xFF2F80ED)
val MirrorPrimaryBlue = MirrorPrimary
val MirrorSecondary = Color(0xFF1F5BB8)
val MirrorTertiary = Color(0xFF3A3A46)
val MirrorBorder = Color(0xFF4A4A55)
val TextSecondary = Color(0xFFB0B0B0)
val TextTertiary = Color(0xFF707070)
