package com.solrodor.app.gifts

/**
 * Maps each gift id to an idle effect.
 *
 * Anything not listed here falls back to [GiftEffect.Breathing] (see [effectFor]).
 */
val GIFT_EFFECTS: Map<String, GiftEffect> = mapOf(
    "tea" to GiftEffect.SteamRise(),
    "coffee" to GiftEffect.SteamRise(),
    "matcha" to GiftEffect.SteamRise(1),
    "beer" to GiftEffect.BeerBubbles(),
    "slush" to GiftEffect.ColorShimmer(),
    "sunrise" to GiftEffect.ColorShimmer(),
    "noodles" to GiftEffect.HotBob(),
    "croissant" to GiftEffect.Breathing(),
    "chips" to GiftEffect.Breathing(),
    "popcorn" to GiftEffect.Breathing(),
    "salad" to GiftEffect.Breathing(),
    "hotdog" to GiftEffect.HotBob(),
    "pasta" to GiftEffect.HotBob(),
    "pizza" to GiftEffect.HotBob(),
    "chicken-wings" to GiftEffect.HotBob(),
    "donuts" to GiftEffect.SparkleGlint(sparkleCount = 1),
    "cupcake" to GiftEffect.SparkleGlint(sparkleCount = 1),
    "lemon-cone" to GiftEffect.MeltDrip(),
    "colorful-cone" to GiftEffect.MeltDrip(),
    "strawberry-cone" to GiftEffect.MeltDrip(),
    "chocolate-cone" to GiftEffect.MeltDrip(),
    "milkshake" to GiftEffect.ShakeDrop(),
    "macarons" to GiftEffect.SparkleGlint(sparkleCount = 2),
    "chocolate" to GiftEffect.SparkleGlint(sparkleCount = 1),
    "springy" to GiftEffect.PetalSway(),
    "whites" to GiftEffect.PetalSway(),
    "tulips" to GiftEffect.PetalSway(),
    "blue" to GiftEffect.FallingPetal(),
    "pink" to GiftEffect.FallingPetal(),
    "valentine" to GiftEffect.FallingPetal(),
    // Hats
    "classic" to GiftEffect.ClassicBlueWind(),
    "cowboy" to GiftEffect.CowboySand(),
    "cowgirl" to GiftEffect.CowgirlPinkWind(),
    "wolfey" to GiftEffect.WatchSway(),
    "lionex" to GiftEffect.WatchSway(),
    "black-panther" to GiftEffect.WatchSway(),
    "lavinish" to GiftEffect.WatchSway(),
    "tulex" to GiftEffect.WatchSway(),
    "queenx" to GiftEffect.WatchSway(periodMs = 2500),
    "glass-slipper" to GiftEffect.HeartSparkle(colorHex = 0xFF81D4FA),
    "golden-boot" to GiftEffect.GoldenGlow(),
    "red-glass" to GiftEffect.HeartSparkle(colorHex = 0xFFEF9A9A),
    "magic-wand" to GiftEffect.SparkleTrail(),
    "dream-mirror" to GiftEffect.MagicalPulse(),
    "aladdin-lamp" to GiftEffect.ComboElaborate(
        listOf(GiftEffect.GlowPulse(), GiftEffect.SmokeWisp()),
    ),
    "wine" to GiftEffect.LiquidSwirl(),
    "perfume" to GiftEffect.PerfumeSpray(),
    // Jewels
    "golden-earrings" to GiftEffect.SparkleGlint(sparkleCount = 2),
    "gem-earrings" to GiftEffect.SparkleGlint(sparkleCount = 2),
    "evermore" to GiftEffect.ComboElaborate(
        listOf(GiftEffect.SparkleGlint(sparkleCount = 3), GiftEffect.ShineSweep()),
    ),
    "diamond-bracelet" to GiftEffect.SparkleGlint(sparkleCount = 3),
    "emerald-bracelet" to GiftEffect.SparkleGlint(sparkleCount = 3),
    "red-gems-bracelet" to GiftEffect.SparkleGlint(sparkleCount = 3),
    "money" to GiftEffect.CashFloat(),
    "gemstone" to GiftEffect.ComboElaborate(
        listOf(GiftEffect.SparkleGlint(sparkleCount = 3), GiftEffect.ShineSweep()),
    ),
)

/**
 * Effect for a gift id — or [GiftEffect.Breathing] for anything unknown (including a null id).
 */
fun effectFor(giftId: String?): GiftEffect = GIFT_EFFECTS[giftId.orEmpty()] ?: GiftEffect.Breathing()
