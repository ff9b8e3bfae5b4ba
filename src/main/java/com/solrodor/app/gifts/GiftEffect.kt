/*
 * Defines the closed set of gift animation effects as a sealed hierarchy of data classes, each
 * holding only the tuning values for one effect. Because the hierarchy is sealed, a `when` over
 * GiftEffect can be exhaustive without an else branch. Data classes give value equality, so two
 * effects with equal parameters compare equal.
 */
package com.solrodor.app.gifts

/**
 * Animation effect applied to a gift; each variant carries its own tuning parameters.
 */
sealed class GiftEffect {
    /**
     * Combination of several effects.
     */
    data class ComboElaborate(val effects: List<GiftEffect>) : GiftEffect()

    /**
     * Every parameter here has a default, so HotBob() equals HotBob(2f, 1600).
     */
    data class HotBob(val offsetDp: Float = 2f, val periodMs: Int = 1600) : GiftEffect()

    data class ShineSweep(val periodMs: Int = 2000) : GiftEffect()

    data class MetallicPulse(val periodMs: Int = 1800) : GiftEffect()

    data class SmokeWisp(val periodMs: Int = 2600) : GiftEffect()

    data class BubbleStraw(val periodMs: Int = 1800) : GiftEffect()

    data class ColorShimmer(val periodMs: Int = 2200) : GiftEffect()

    data class PetalSway(val amplitudeDeg: Float = 4f, val periodMs: Int = 2400) : GiftEffect()

    data class FabricShimmer(val periodMs: Int = 2400) : GiftEffect()

    data class GoldenGlow(val periodMs: Int = 2500) : GiftEffect()

    /**
     * No range is checked on any parameter, so a zero or negative periodMs or scaleAmplitude is
     * stored as given.
     */
    data class Breathing(val scaleAmplitude: Float = 0.06f, val periodMs: Int = 1800) : GiftEffect()

    data class LiquidSwirl(val periodMs: Int = 2400) : GiftEffect()

    data class CowboySand(val periodMs: Int = 2000) : GiftEffect()

    data class FallingPetal(val periodMs: Int = 3200) : GiftEffect()

    data class LiquidSway(val amplitudeDeg: Float = 3f, val periodMs: Int = 2000) : GiftEffect()

    data class RippleReflection(val periodMs: Int = 2400) : GiftEffect()

    data class MistRise(val periodMs: Int = 2600) : GiftEffect()

    data class MagicalPulse(val periodMs: Int = 3000) : GiftEffect()

    /**
     * wispCount is a plain Int, so zero or a negative count is accepted unchanged.
     */
    data class SteamRise(val wispCount: Int = 2, val periodMs: Int = 2400) : GiftEffect()

    data class SparkleTrail(val periodMs: Int = 2000) : GiftEffect()

    data class CowgirlPinkWind(val periodMs: Int = 2400) : GiftEffect()

    data class GlassGlint(val periodMs: Int = 2000) : GiftEffect()

    data class BeerBubbles(val periodMs: Int = 2000) : GiftEffect()

    data class ClassicBlueWind(val periodMs: Int = 2400) : GiftEffect()

    data class PerfumeSpray(val periodMs: Int = 2600) : GiftEffect()

    data class MeltDrip(val periodMs: Int = 3000) : GiftEffect()

    data class CashFloat(val periodMs: Int = 2200) : GiftEffect()

    data class ShakeDrop(val periodMs: Int = 2800) : GiftEffect()

    data class WatchSway(val periodMs: Int = 3000) : GiftEffect()

    /**
     * sparkleCount, like wispCount, is stored without validation.
     */
    data class SparkleGlint(val sparkleCount: Int = 3, val periodMs: Int = 2600) : GiftEffect()

    data class SpecularSweep(val periodMs: Int = 2000) : GiftEffect()

    data class GlowPulse(val periodMs: Int = 1800) : GiftEffect()

    /**
     * colorHex has no default, so it must always be passed, unlike every other parameter in this
     * file apart from ComboElaborate's list.
     */
    data class HeartSparkle(val colorHex: Long, val periodMs: Int = 2600) : GiftEffect()
}
