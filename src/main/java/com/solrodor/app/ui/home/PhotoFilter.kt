/*
 * Lists a fixed set of color grades, each pairing a label for display with a 20-value color
 * matrix. The array is read as four rows of five: row i gives output channel i (red, green, blue,
 * alpha) as the input R, G, B and A times the first four values, plus the fifth value as an offset
 * on a 0 to 255 scale. VideoColorEffects folds this array into a Media3 RgbMatrix and divides each
 * offset by 255. Every entry keeps the alpha row as 0, 0, 0, 1, 0 and a zero alpha column, so
 * transparency passes through unchanged.
 */
package com.solrodor.app.ui.home

/**
 * displayName does not always match the constant's name (GoldenHour shows as "Gold Hour"), so
 * labels should come from displayName. matrixValues must hold at least 20 values, because
 * VideoColorEffects reads indexes up to 3 * 5 + 4 = 19.
 */
enum class PhotoFilter(val displayName: String, val matrixValues: FloatArray) {
    /**
     * This is the identity matrix with zero offsets, so each output channel equals its input and
     * colors stay as they are.
     */
    Original("Original", floatArrayOf(
        1f, 0f, 0f, 0f, 0f, 
        0f, 1f, 0f, 0f, 0f, 
        0f, 0f, 1f, 0f, 0f, 
        0f, 0f, 0f, 1f, 0f
    )),
    /**
     * Worked example for a mid grey of 128 in every channel: red = (1.4 - 0.3 + 0.25) * 128 + 20 =
     * 192.8, green = (-0.2 + 1.3 - 0.1) * 128 - 10 = 118, and blue = (0.3 - 0.4 + 1.5) * 128 + 25
     * = 204.2. The cross terms split grey toward magenta.
     */
    Glitch("Glitch", floatArrayOf(
        1.4f, -0.3f, 0.25f, 0f, 20f,
        -0.2f, 1.3f, -0.1f, 0f, -10f,
        0.3f, -0.4f, 1.5f, 0f, 25f,
        0f, 0f, 0f, 1f, 0f
    )),
    TealAndOrange("Teal & Orange", floatArrayOf(
        1.28f, -0.12f, -0.08f, 0f, 12f,
        -0.08f, 1.18f, 0.08f, 0f, 2f,
        -0.18f, 0.12f, 1.38f, 0f, -12f,
        0f, 0f, 0f, 1f, 0f
    )),
    Portra400("Portra 400", floatArrayOf(
        1.15f, 0.04f, -0.02f, 0f, 12f,
        0.02f, 1.08f, 0.02f, 0f, 8f,
        -0.04f, 0.04f, 0.95f, 0f, 4f,
        0f, 0f, 0f, 1f, 0f
    )),
    Velvia50("Velvia 50", floatArrayOf(
        1.35f, -0.18f, -0.12f, 0f, -4f,
        -0.10f, 1.40f, -0.15f, 0f, -2f,
        -0.12f, -0.18f, 1.45f, 0f, 2f,
        0f, 0f, 0f, 1f, 0f
    )),
    Cyberpunk("Cyberpunk", floatArrayOf(
        1.25f, -0.25f, 0.25f, 0f, -12f,
        -0.12f, 1.15f, -0.12f, 0f, -8f,
        0.15f, -0.25f, 1.45f, 0f, 18f,
        0f, 0f, 0f, 1f, 0f
    )),
    GoldenHour("Gold Hour", floatArrayOf(
        1.22f, 0.12f, -0.02f, 0f, 16f,
        0.06f, 1.12f, 0.00f, 0f, 9f,
        -0.12f, 0.00f, 0.82f, 0f, -8f,
        0f, 0f, 0f, 1f, 0f
    )),
    Nordic("Nordic", floatArrayOf(
        0.84f, 0.12f, 0.06f, 0f, 14f,
        0.06f, 0.84f, 0.12f, 0f, 14f,
        0.06f, 0.12f, 0.96f, 0f, 18f,
        0f, 0f, 0f, 1f, 0f
    )),
    VHSTape("VHS Tape", floatArrayOf(
        1.18f, -0.08f, 0.10f, 0f, 22f,
        0.02f, 1.05f, -0.05f, 0f, 15f,
        -0.08f, 0.12f, 1.10f, 0f, 28f,
        0f, 0f, 0f, 1f, 0f
    )),
    Moody("Moody", floatArrayOf(
        1.18f, -0.06f, -0.06f, 0f, -22f,
        -0.06f, 1.18f, -0.06f, 0f, -22f,
        -0.06f, -0.06f, 1.28f, 0f, -16f,
        0f, 0f, 0f, 1f, 0f
    )),
    /**
     * All three color rows are identical, so R, G and B come out equal and the image turns grey. A
     * grey of 100 gives 36 + 54 + 16 - 12 = 94.
     */
    Noir("Noir", floatArrayOf(
        0.36f, 0.54f, 0.16f, 0f, -12f,
        0.36f, 0.54f, 0.16f, 0f, -12f,
        0.36f, 0.54f, 0.16f, 0f, -12f,
        0f, 0f, 0f, 1f, 0f
    )),
    Ektachrome("Ektachrome", floatArrayOf(
        1.32f, -0.16f, -0.16f, 0f, -6f,
        -0.16f, 1.32f, -0.16f, 0f, -6f,
        -0.16f, -0.16f, 1.38f, 0f, -6f,
        0f, 0f, 0f, 1f, 0f
    )),
    Emerald("Emerald", floatArrayOf(
        0.94f, 0.06f, 0f, 0f, -6f,
        0f, 1.28f, 0.06f, 0f, 9f,
        0.06f, 0.12f, 1.18f, 0f, 6f,
        0f, 0f, 0f, 1f, 0f
    )),
    Pastel("Pastel", floatArrayOf(
        0.82f, 0.08f, 0.05f, 0f, 28f,
        0.05f, 0.82f, 0.08f, 0f, 25f,
        0.05f, 0.05f, 0.85f, 0f, 30f,
        0f, 0f, 0f, 1f, 0f
    )),
    UrbanChrome("Urban", floatArrayOf(
        1.06f, 0.06f, -0.12f, 0f, -6f,
        0f, 1.02f, 0f, 0f, -6f,
        -0.06f, 0.12f, 1.32f, 0f, 6f,
        0f, 0f, 0f, 1f, 0f
    )),
    SunsetGlow("Sunset", floatArrayOf(
        1.32f, 0.06f, -0.12f, 0f, 20f,
        0.06f, 1.06f, -0.06f, 0f, 6f,
        -0.12f, 0.06f, 1.18f, 0f, -14f,
        0f, 0f, 0f, 1f, 0f
    )),
    /**
     * Each row sums to 1.0 with a +32 offset, so black (0, 0, 0) lifts to 32 in every channel. The
     * 0.06 cross terms pull the channels slightly toward each other.
     */
    Matte("Matte", floatArrayOf(
        0.88f, 0.06f, 0.06f, 0f, 32f,
        0.06f, 0.88f, 0.06f, 0f, 32f,
        0.06f, 0.06f, 0.88f, 0f, 32f,
        0f, 0f, 0f, 1f, 0f
    )),
    /**
     * This entry has no offsets, so it changes color only through the multipliers. The row sums
     * are 0.98, 1.04 and 1.04, so a grey of 100 becomes 98, 104, 104.
     */
    VividHDR("Vivid HDR", floatArrayOf(
        1.36f, -0.22f, -0.16f, 0f, 0f,
        -0.16f, 1.36f, -0.16f, 0f, 0f,
        -0.16f, -0.22f, 1.42f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f
    )),
    BleachBypass("Bleach Bypass", floatArrayOf(
        0.85f, 0.35f, 0.15f, 0f, -20f,
        0.20f, 0.75f, 0.15f, 0f, -20f,
        0.20f, 0.35f, 0.65f, 0f, -20f,
        0f, 0f, 0f, 1f, 0f
    )),
    NeoNoir("Neo Noir", floatArrayOf(
        1.25f, -0.15f, -0.10f, 0f, -8f,
        -0.05f, 1.10f, 0.05f, 0f, -12f,
        0.10f, -0.20f, 1.40f, 0f, 10f,
        0f, 0f, 0f, 1f, 0f
    )),
    WarmIndie("Warm Indie", floatArrayOf(
        1.05f, 0.08f, -0.05f, 0f, 18f,
        0.02f, 1.02f, 0.04f, 0f, 14f,
        -0.08f, 0.06f, 0.92f, 0f, 8f,
        0f, 0f, 0f, 1f, 0f
    )),
    /**
     * As with Noir, the identical rows give grey output, but these weights sum to exactly 1.0, so
     * a grey of 100 maps to 100 - 5 = 95.
     */
    SilverMonochrome("Silver Mono", floatArrayOf(
        0.21f, 0.72f, 0.07f, 0f, -5f,
        0.21f, 0.72f, 0.07f, 0f, -5f,
        0.21f, 0.72f, 0.07f, 0f, -5f,
        0f, 0f, 0f, 1f, 0f
    )),
    SciFiDesat("Sci-Fi Desat", floatArrayOf(
        0.95f, 0.10f, 0.05f, 0f, -2f,
        0.10f, 0.95f, 0.05f, 0f, -2f,
        0.15f, 0.15f, 1.15f, 0f, 4f,
        0f, 0f, 0f, 1f, 0f
    )),
    Kodalith("Kodalith", floatArrayOf(
        1.12f, -0.05f, -0.05f, 0f, 30f,
        -0.05f, 1.12f, -0.05f, 0f, 30f,
        -0.05f, -0.05f, 1.15f, 0f, 30f,
        0f, 0f, 0f, 1f, 0f
    )),
    ArriLogC("Alexa Soft", floatArrayOf(
        0.80f, 0.10f, 0.10f, 0f, 20f,
        0.10f, 0.80f, 0.10f, 0f, 20f,
        0.10f, 0.10f, 0.80f, 0f, 20f,
        0f, 0f, 0f, 1f, 0f
    )),
    AnamorphicBlue("Anamorphic Blue", floatArrayOf(
        0.95f, -0.05f, -0.05f, 0f, -5f,
        -0.05f, 0.95f, 0.05f, 0f, -2f,
        0.05f, 0.10f, 1.25f, 0f, 15f,
        0f, 0f, 0f, 1f, 0f
    )),
    
    Westhaven("Wes Dreamy", floatArrayOf(
        1.15f, 0.15f, -0.05f, 0f, 10f,
        0.05f, 1.10f, 0.10f, 0f, 5f,
        -0.10f, -0.05f, 0.85f, 0f, -12f,
        0f, 0f, 0f, 1f, 0f
    )),
    ThrillerGreen("Fincher Night", floatArrayOf(
        1.05f, -0.10f, 0.00f, 0f, -8f,
        0.05f, 1.15f, -0.05f, 0f, 4f,
        -0.10f, 0.10f, 0.90f, 0f, -14f,
        0f, 0f, 0f, 1f, 0f
    )),
    Technicolor("Vintage Epic", floatArrayOf(
        1.35f, -0.20f, -0.15f, 0f, 10f,
        -0.15f, 1.35f, -0.20f, 0f, 6f,
        -0.10f, -0.15f, 1.45f, 0f, -4f,
        0f, 0f, 0f, 1f, 0f
    )),
    DesertGrit("Snyder Bronze", floatArrayOf(
        1.20f, 0.10f, -0.10f, 0f, -4f,
        0.10f, 1.05f, -0.15f, 0f, -8f,
        -0.15f, -0.10f, 0.85f, 0f, -18f,
        0f, 0f, 0f, 1f, 0f
    )),
    CyberGlow("Tokyo Neon", floatArrayOf(
        1.15f, -0.20f, 0.20f, 0f, 8f,
        0.10f, 1.10f, -0.20f, 0f, -15f,
        -0.05f, -0.15f, 1.35f, 0f, 22f,
        0f, 0f, 0f, 1f, 0f
    )),
    DeepNordic("Scandi Noir", floatArrayOf(
        0.90f, 0.05f, 0.05f, 0f, -5f,
        0.05f, 0.95f, 0.10f, 0f, -2f,
        0.10f, 0.05f, 1.10f, 0f, 12f,
        0f, 0f, 0f, 1f, 0f
    ))
}
