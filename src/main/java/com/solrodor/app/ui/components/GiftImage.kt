/*
 * Shows a gift image loaded with Coil and, unless the caller turns animation off or the system
 * animator duration scale is zero, adds two motion layers chosen by the GiftEffect subtype: a
 * graphicsLayer transform on the image from giftAliveModifier, and a Canvas overlay stacked above
 * it from GiftEffectOverlay. Both pick their branch with a when on the effect; ComboElaborate
 * recurses so its children combine, and subtypes without a branch add nothing. Each overlay helper
 * keeps one infinite transition with staggered 0..1 progress values and, on every draw, turns each
 * value into position, size and alpha. Only the image transform receives phaseOffsetMs.
 */
package com.solrodor.app.ui.components

import android.provider.Settings
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.solrodor.app.R
import com.solrodor.app.gifts.GiftEffect
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

/**
 * "Biến" quà thành chuyển động: hiển thị [imageUrl] và ÁP thêm nhịp vật lí
 * cho quà, KÈM lớp hiệu ứng chuyển động dựa trên loại quà ([effect]).
 *
 * Tôn trọng "reduce motion" (khử chuyển động cho người nhạy cảm): khi bật thì đứng im hoàn toàn.
 *
 * Ảnh lỗi/đang tải → hiển thị icon quà thay thế.
 */
@Composable
fun AnimatedGiftImage(
    imageUrl: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    animated: Boolean = true,
    effect: GiftEffect? = null,
    phaseOffsetMs: Int = 0,
) {
    // The context is used only to reach the content resolver for the global setting read below.
    val ctx = LocalContext.current
    // "Giảm chuyển động" của hệ thống (animator_duration_scale = 0) → đứng im hoàn toàn.
    val reduceMotion = Settings.Global.getFloat(
        ctx.contentResolver,
        Settings.Global.ANIMATOR_DURATION_SCALE,
        1f,
    ) == 0f
    // Both the transform and the overlay depend on this flag. When it is false the image is drawn
    // plain and giftAliveModifier and GiftEffectOverlay are never called, so no infinite
    // transitions start.
    val canAnimate = animated && !reduceMotion
    // Nếu quà chưa có effect thì fallback về Breathing mặc định
    val finalEffect = effect ?: GiftEffect.Breathing()

    // Box stacks its children in order, so the overlay emitted after AsyncImage is drawn on top of
    // the image and fills the same bounds.
    Box(modifier = modifier) {
        // The same gift icon is the placeholder while loading and the error image on failure. The
        // motion modifier is attached to the image only, so the overlay is not scaled or rotated
        // with it.
        AsyncImage(
            model = imageUrl,
            contentDescription = contentDescription,
            // graphicsLayer modifier sẽ tự động bị bỏ qua nếu canAnimate = false
            modifier = Modifier
                .fillMaxSize()
                .then(if (canAnimate) Modifier.giftAliveModifier(finalEffect, phaseOffsetMs) else Modifier),
            placeholder = painterResource(R.drawable.ic_gift),
            error = painterResource(R.drawable.ic_gift),
        )

        // LỚP HIỆU ỨNG CHUYỂN ĐỘNG CHUYÊN SÂU (Overlay)
        if (canAnimate) {
            // phaseOffsetMs is only forwarded through the ComboElaborate recursion. None of the
            // individual overlay helpers takes an offset, so each overlay runs from its own
            // composition time whatever offset the image transform uses.
            GiftEffectOverlay(
                effect = finalEffect,
                modifier = Modifier.fillMaxSize(),
                phaseOffsetMs = phaseOffsetMs
            )
        }
    }
}

/** Vật lí tinh vi trên Modifier dựa trên [GiftEffect]. */
@Composable
fun Modifier.giftAliveModifier(effect: GiftEffect, phaseOffsetMs: Int): Modifier {
    // One transition drives every animated value of the chosen branch. With RepeatMode.Reverse a
    // full back-and-forth cycle takes twice periodMs; with Restart (SpecularSweep) it repeats once
    // per periodMs. StartOffset delays only the first iteration, so phaseOffsetMs shifts gifts
    // against each other without lengthening later cycles.
    val transition = rememberInfiniteTransition(label = "gift_alive")
    // Lấy density một lần ở đây (trước mọi if-else) của hàm Composable.
    val density = androidx.compose.ui.platform.LocalDensity.current

    // Each branch returns the receiver chained with one graphicsLayer. ComboElaborate folds its
    // children through this same function, so their layers nest in list order. Subtypes with no
    // branch here, including those handled only by the overlay, reach else and return the receiver
    // unchanged.
    return when (effect) {
        is GiftEffect.Breathing -> {
            // Scale swings from 1 - scaleAmplitude to 1 + scaleAmplitude. With an amplitude of
            // 0.05 and a periodMs of 1500, the image grows from 95% to 105% over 1.5 s and shrinks
            // back over the next 1.5 s.
            val scale by transition.animateFloat(
                initialValue = 1f - effect.scaleAmplitude,
                targetValue = 1f + effect.scaleAmplitude,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "scale",
            )
            // Using the same value on both axes keeps the aspect ratio. graphicsLayer scales about
            // the layer centre by default, so the image pulses in place.
            graphicsLayer { scaleX = scale; scaleY = scale }
        }
        is GiftEffect.LiquidSway -> {
            // The image tilts symmetrically between -amplitudeDeg and +amplitudeDeg, slowing near
            // each extreme because of FastOutSlowIn. For example, an amplitude of 4 gives an
            // 8-degree sweep per periodMs.
            val angle by transition.animateFloat(
                initialValue = -effect.amplitudeDeg,
                targetValue = effect.amplitudeDeg,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "sway",
            )
            graphicsLayer { rotationZ = angle }
        }
        is GiftEffect.HotBob -> {
            // The target is negative because screen y grows downward, so the image rises by
            // offsetDp and settles back. For example, offsetDp 3 at density 2.0 gives a 6 px lift.
            val yShift by transition.animateFloat(
                initialValue = 0f,
                targetValue = -with(density) { effect.offsetDp.dp.toPx() },
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "bob",
            )
            graphicsLayer { translationY = yShift }
        }
        is GiftEffect.PetalSway -> {
            // The angle range matches LiquidSway, but linear easing makes the turn speed constant
            // with a sharp reversal at each end.
            val angle by transition.animateFloat(
                initialValue = -effect.amplitudeDeg,
                targetValue = effect.amplitudeDeg,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "petalSway",
            )
            graphicsLayer { rotationZ = angle }
        }
        is GiftEffect.SpecularSweep -> {
            // This value is an angle, not a scale: 0 to 360 degrees with Restart, so the image
            // makes one full turn about its vertical axis every periodMs. The jump from 360 back
            // to 0 shows no visible step.
            val scale by transition.animateFloat(
                initialValue = 0f,
                targetValue = 360f,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = LinearEasing),
                    repeatMode = RepeatMode.Restart,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "specular",
            )
            // rotationY turns the layer about its vertical axis, so the image is seen edge-on at
            // 90 and 270 degrees and from behind at 180.
            graphicsLayer { this.rotationY = scale }
        }
        is GiftEffect.GlowPulse -> {
            // Opacity pulses between 70% and fully opaque, with no change in size.
            val alpha by transition.animateFloat(
                initialValue = 0.7f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "glow",
            )
            // this.alpha is needed because the local delegated alpha shadows the layer property
            // inside the block.
            graphicsLayer { this.alpha = alpha }
        }
        is GiftEffect.MetallicPulse -> {
            // The scale only grows, from 1 to 1.05, so unlike Breathing the image never drops
            // below its natural size.
            val scale by transition.animateFloat(
                initialValue = 1f,
                targetValue = 1.05f,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "metallic",
            )
            graphicsLayer { scaleX = scale; scaleY = scale }
        }
        is GiftEffect.MagicalPulse -> {
            // Grows up to 8%. MagicalPulse also has an overlay branch, so this pulse plays
            // together with its particles and haze.
            val scale by transition.animateFloat(
                initialValue = 1f,
                targetValue = 1.08f,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "magicalScale",
            )
            graphicsLayer { scaleX = scale; scaleY = scale }
        }
        is GiftEffect.GoldenGlow -> {
            // A 3% pulse, the gentlest of the scale branches. GoldenGlow also gets a haze overlay.
            val scale by transition.animateFloat(
                initialValue = 1f,
                targetValue = 1.03f,
                animationSpec = infiniteRepeatable(
                    animation = tween(effect.periodMs, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(phaseOffsetMs),
                ),
                label = "goldenPulse",
            )
            graphicsLayer { scaleX = scale; scaleY = scale }
        }
        is GiftEffect.WatchSway -> {
            // x, y and rotation share identical specs, so they move in lockstep. At the peak the
            // image sits 2 dp right and 2 dp down and is turned 3 degrees, a short diagonal nudge
            // rather than an orbit.
            val shiftX by transition.animateFloat(
                initialValue = 0f,
                targetValue = with(density) { 2f.dp.toPx() },
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "watchX",
            )
            val shiftY by transition.animateFloat(
                initialValue = 0f,
                targetValue = with(density) { 2f.dp.toPx() },
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "watchY",
            )
            val rotation by transition.animateFloat(
                initialValue = 0f,
                targetValue = 3f,
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "watchRot",
            )
            // All three properties are set in one layer, so the translation and the rotation about
            // the centre apply together on each frame.
            graphicsLayer { 
                this.translationX = shiftX
                this.translationY = shiftY
                this.rotationZ = rotation 
            }
        }
        is GiftEffect.CowboySand -> {
            // The tilt runs from upright to 10 degrees and back. Unlike LiquidSway, it never tilts
            // to the other side.
            val rotation by transition.animateFloat(
                initialValue = 0f,
                targetValue = 10f,
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "cowboyRot",
            )
            graphicsLayer { this.rotationZ = rotation }
        }
        is GiftEffect.ClassicBlueWind -> {
            // This has the same 0 to 10 degree tilt as CowboySand. The two differ here only in
            // their label; the overlay gives each its own sand colour.
            val rotation by transition.animateFloat(
                initialValue = 0f,
                targetValue = 10f,
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "classicRot",
            )
            graphicsLayer { this.rotationZ = rotation }
        }
        is GiftEffect.CowgirlPinkWind -> {
            // This is the same one-sided 10-degree tilt again; its overlay uses a third sand
            // colour.
            val rotation by transition.animateFloat(
                initialValue = 0f,
                targetValue = 10f,
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "cowgirlRot",
            )
            graphicsLayer { this.rotationZ = rotation }
        }
        is GiftEffect.CashFloat -> {
            // The image lifts by up to 4 dp. For example, -4 dp becomes -12 px at density 3.
            val yShift by transition.animateFloat(
                initialValue = 0f,
                targetValue = with(density) { (-4f).dp.toPx() },
                animationSpec = infiniteRepeatable(animation = tween(effect.periodMs, easing = FastOutSlowInEasing), repeatMode = RepeatMode.Reverse, initialStartOffset = StartOffset(phaseOffsetMs)),
                label = "cashY",
            )
            graphicsLayer { this.translationY = yShift }
        }
        is GiftEffect.ComboElaborate -> {
            // Áp dụng lần lượt mọi hiệu ứng con
            effect.effects.fold(this) { acc, e -> acc.giftAliveModifier(e, phaseOffsetMs) }
        }
        else -> this
    }
}

/**
 * Lớp vẽ Canvas siêu cấp hỗ trợ Gradient, Alpha động và chuyển động huyền ảo.
 */
@Composable
private fun GiftEffectOverlay(
    effect: GiftEffect,
    modifier: Modifier,
    phaseOffsetMs: Int
) {
    // Maps each subtype to a Canvas helper and its settings, with several subtypes sharing one
    // helper: SteamRise, MistRise, SmokeWisp and PerfumeSpray all use SteamEffect. GoldenGlow,
    // MagicalPulse, CowboySand, ClassicBlueWind, CowgirlPinkWind and CashFloat also have transform
    // branches, so they get both layers. RippleReflection and GoldenGlow pass no period, so they
    // use HeatHazeEffect's fixed 2.5 s cycle.
    when (effect) {
        is GiftEffect.SteamRise -> SteamEffect(modifier, count = effect.wispCount, durationMs = effect.periodMs)
        is GiftEffect.MistRise -> SteamEffect(modifier, isMist = true, durationMs = effect.periodMs)
        is GiftEffect.SmokeWisp -> SteamEffect(modifier, count = 1, durationMs = effect.periodMs, color = Color.Gray)
        is GiftEffect.SparkleGlint -> ParticleEffect(modifier, color = Color.White, isStar = true, count = effect.sparkleCount, durationMs = effect.periodMs)
        is GiftEffect.SparkleTrail -> ParticleEffect(modifier, color = Color.Yellow, isStar = true, count = 12, durationMs = effect.periodMs)
        is GiftEffect.BubbleStraw -> BubblesEffect(modifier, durationMs = effect.periodMs)
        is GiftEffect.ColorShimmer -> GlintEffect(modifier, effect.periodMs, Color.Cyan.copy(alpha = 0.1f))
        is GiftEffect.MeltDrip -> MeltDripEffect(modifier, effect.periodMs)
        is GiftEffect.FallingPetal -> FallingPetalEffect(modifier, effect.periodMs)
        is GiftEffect.RippleReflection -> HeatHazeEffect(modifier, Color.White)
        is GiftEffect.GlassGlint -> GlintEffect(modifier, effect.periodMs)
        is GiftEffect.ShineSweep -> GlintEffect(modifier, effect.periodMs, isVertical = true)
        is GiftEffect.LiquidSwirl -> BubblesEffect(modifier, durationMs = effect.periodMs, isSwirl = true)
        is GiftEffect.GoldenGlow -> HeatHazeEffect(modifier, Color(0xFFFFD700).copy(alpha = 0.3f))
        is GiftEffect.MagicalPulse -> {
            // Two Canvases are emitted here and stack in the parent Box. The particle canvas comes
            // first, so the haze canvas is drawn over it.
            ParticleEffect(modifier, color = Color(0xFFE1BEE7), isStar = true, count = 5, durationMs = effect.periodMs)
            HeatHazeEffect(modifier, Color(0xFFCE93D8).copy(alpha = 0.2f))
        }
        is GiftEffect.ShakeDrop -> ShakeDropEffect(modifier, effect.periodMs)
        is GiftEffect.BeerBubbles -> BeerBubblesEffect(modifier, effect.periodMs)
        is GiftEffect.PerfumeSpray -> SteamEffect(modifier, isMist = true, count = 3, durationMs = effect.periodMs, yStartFraction = 0.5f, yRiseFraction = 0.4f)
        is GiftEffect.CowboySand -> SandEffect(modifier, Color(0xFFD2B48C), effect.periodMs)
        is GiftEffect.ClassicBlueWind -> SandEffect(modifier, Color(0xFF81D4FA), effect.periodMs)
        is GiftEffect.CowgirlPinkWind -> SandEffect(modifier, Color(0xFFF48FB1), effect.periodMs)
        is GiftEffect.CashFloat -> CashEffect(modifier, effect.periodMs)
        is GiftEffect.HeartSparkle -> ParticleEffect(modifier, color = Color(effect.colorHex), isHeart = true, count = 6, durationMs = effect.periodMs)
        is GiftEffect.ComboElaborate -> {
            // Each child's overlay becomes a further stacked layer in the parent Box, and a nested
            // ComboElaborate recurses again. Children without an overlay branch add nothing.
            effect.effects.forEach { e ->
                GiftEffectOverlay(e, modifier, phaseOffsetMs)
            }
        }
        else -> Unit
    }
}

/**
 * Draws count small shapes, each growing and brightening, then shrinking and fading, over its own
 * cycle while drifting upward. The shape is chosen by isStar, then isHeart, and is otherwise a
 * circle. For example, with durationMs 2000 and count 10, particle 3 runs a 2300 ms tween after a
 * 600 ms delay that repeats with each cycle. Cycle lengths therefore differ, and the particles
 * drift apart over time.
 */
@Composable
private fun ParticleEffect(
    modifier: Modifier,
    color: Color,
    isStar: Boolean = false,
    isHeart: Boolean = false,
    isGrain: Boolean = false,
    isSparkly: Boolean = false,
    isMultiColor: Boolean = false,
    count: Int = if (isGrain) 20 else 10,
    durationMs: Int = 2000
) {
    val transition = rememberInfiniteTransition(label = "particles")
    
    // Tối ưu Paths - khởi tạo một lần duy nhất và lưu vào bộ nhớ đệm của Compose
    val starPath = remember {
        // Four quadratic curves whose control point is the origin join the unit points above,
        // right, below and left. The result is a four-pointed star with concave sides spanning
        // -1..1 on both axes.
        Path().apply {
            moveTo(0f, -1f)
            quadraticTo(0f, 0f, 1f, 0f)
            quadraticTo(0f, 0f, 0f, 1f)
            quadraticTo(0f, 0f, -1f, 0f)
            quadraticTo(0f, 0f, 0f, -1f)
            close()
        }
    }

    // This heart uses the same unit space: about -0.45..0.45 wide and 0.1..1.1 high. It therefore
    // hangs below the particle's anchor point instead of being centred on it.
    val heartPath = remember {
        Path().apply {
            moveTo(0f, 0.35f)
            cubicTo(-0.1f, 0.1f, -0.45f, 0.1f, -0.45f, 0.45f)
            cubicTo(-0.45f, 0.7f, -0.2f, 0.85f, 0f, 1.1f)
            cubicTo(0.2f, 0.85f, 0.45f, 0.7f, 0.45f, 0.45f)
            cubicTo(0.45f, 0.1f, 0.1f, 0.1f, 0f, 0.35f)
            close()
        }
    }
    
    // Mỗi hạt có một tiến trình 0..1 riêng, lệch pha nhau
    val animationStates = List(count) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMs + (i * 100), easing = LinearEasing, delayMillis = i * (durationMs / count)),
                repeatMode = RepeatMode.Restart
            ), label = "p_$i"
        )
    }

    Canvas(modifier) {
        // The generator is recreated with the same seed on every draw, so each particle's pair of
        // nextFloat calls returns the same numbers every frame and its base position stays put.
        // Adding or reordering nextFloat calls in the loop would reshuffle every particle.
        val random = Random(42)
        val colors = listOf(Color.Red, Color.Green, Color.Blue, Color.Yellow, Color.Magenta, Color.Cyan)
        
        animationStates.forEachIndexed { i, state ->
            val progress = state.value
            // A triangle ramp that peaks at mid-life: progress 0.25 and 0.75 both give 0.5,
            // progress 0.5 gives 1, and the ends give 0. Particles therefore appear and vanish
            // without a pop.
            val alpha = if (progress < 0.5f) 2f * progress else 2f * (1f - progress)
            // Size follows the same triangle, so a particle is largest exactly when it is most
            // opaque.
            val currentScale = if (progress < 0.5f) 2f * progress else 2f * (1f - progress)
            
            val xRand = random.nextFloat()
            val yRand = random.nextFloat()
            val xOffset = size.width * xRand
            // Each particle starts at a random point in the canvas and rises by 30 dp times
            // progress, for example 15 dp at mid-life.
            val yOffset = size.height * yRand - (30.dp.toPx() * progress)
            
            // Multi-colour mode cycles the six colours by index, so particle 7 takes the second
            // colour.
            val itemColor = if (isMultiColor) colors[i % colors.size] else color
            
            // The canvas is moved to the particle and scaled so that the unit-sized paths come out
            // baseSize across. The restore at the end of the loop body undoes this before the next
            // particle.
            drawContext.canvas.save()
            drawContext.canvas.translate(xOffset, yOffset)
            val baseSize = if (isGrain) 1.5.dp else 5.dp
            // For example, 5 dp at density 2 is 10 px, and at progress 0.25 the factor becomes 5
            // px, so the star's tips sit 5 px from its anchor.
            val scaleSize = baseSize.toPx() * currentScale
            drawContext.canvas.scale(scaleSize, scaleSize)
            
            if (isStar) {
                val saver = drawContext.size
                drawContext.canvas.save()
                with(drawContext.transform) {
                    // The rotation pivots on the translated anchor, giving a half turn over one
                    // life (progress 1 gives 180 degrees). The inner save and restore keep it to
                    // this star.
                    rotate(degrees = progress * 180f, pivot = Offset.Zero)
                    this@Canvas.drawPath(starPath, color = itemColor.copy(alpha = alpha.coerceIn(0f, 1f)))
                }
                drawContext.canvas.restore()
                drawContext.size = saver
            } else if (isHeart) {
                // Drawn in the scaled space, the heart is about 0.9 base sizes wide and hangs
                // below the anchor.
                drawPath(heartPath, color = itemColor.copy(alpha = alpha.coerceIn(0f, 1f)))
                if (isSparkly) {
                    drawCircle(color = Color.White, radius = 0.2f, alpha = alpha)
                }
            } else {
                drawCircle(color = itemColor, radius = 1.0f, alpha = alpha)
            }
            drawContext.canvas.restore()
        }
    }
}

/**
 * Twenty outlined bubbles rise in a narrow column from 82% to 32% of the height. Delays step by
 * durationMs / 20 per index, computed with integer division first, so 3000 ms gives 150 ms steps.
 */
@Composable
private fun BeerBubblesEffect(modifier: Modifier, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "beer_bubbles")
    val bubbleAnim = List(20) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween((durationMs + i * 100), easing = LinearEasing, delayMillis = durationMs / 20 * i), repeatMode = RepeatMode.Restart), label = "bubble_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(123)
        bubbleAnim.forEach { state ->
            val p = state.value
            // xBase comes from the seeded draw-time generator, so each bubble keeps the same
            // column and radius every frame.
            val xBase = random.nextFloat()
            // The column spans 42% to 58% of the width, and sin(p * 12) adds a ±2 dp wobble of
            // almost two full wiggles per rise.
            val x = size.width * (0.42f + xBase * 0.16f) + sin(p * 12f) * 2.dp.toPx()
            val bottom = size.height * 0.82f
            // Linear travel from the bottom line at p 0 to 32% of the height at p 1; for example,
            // p 0.5 sits at 57%.
            val y = bottom - (bottom - size.height * 0.32f) * p
            // Alpha holds at 0.3 until p 0.8, then falls linearly to 0; for example, p 0.9 gives
            // 0.1 × 5 × 0.3 = 0.15.
            val alpha = if (p > 0.8f) (1f - p) * 5f * 0.3f else 0.3f
            // The radius is 1.5 dp scaled by 0.5..1.5, so 0.75 to 2.25 dp, drawn as a 0.5 dp
            // outline.
            drawCircle(color = Color.White.copy(alpha = alpha.coerceIn(0f, 0.3f)), radius = 1.5.dp.toPx() * (0.5f + xBase), center = Offset(x, y), style = Stroke(width = 0.5.dp.toPx()))
        }
    }
}

/**
 * Draws a soft radial glow plus three faint rising rings, all driven by one pulse between 0.3 and
 * 0.7 on a fixed 2.5 s half-cycle that ignores the gift's period. Every draw sets its own alpha
 * with copy(alpha = ...), so only the colour channels of the caller's color carry through.
 */
@Composable
private fun HeatHazeEffect(modifier: Modifier, color: Color = Color.White) {
    val transition = rememberInfiniteTransition(label = "heat_feel")
    val pulse by transition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ), label = "pulse"
    )

    Canvas(modifier) {
        val w = size.width
        val h = size.height
        
        // The gradient is centred slightly below the middle, at 55% of the height, with a radius
        // of 45% of the longer side. At the peak pulse of 0.7, its inner alpha is 0.07.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(color.copy(alpha = pulse * 0.1f), color.copy(alpha = pulse * 0.05f), Color.Transparent),
                center = Offset(w / 2f, h * 0.55f),
                radius = size.maxDimension * 0.45f
            )
        )
        
        // The same seed on each draw keeps the three rings in fixed columns between 30% and 70% of
        // the width.
        val random = Random(55)
        for (i in 0 until 3) {
            val x = w * (0.3f + random.nextFloat() * 0.4f)
            // The rise grows with the pulse, and ring i is lifted by rise × (i + 1) / 2. At pulse
            // 0.5 (a 10 dp rise), the rings sit 5, 10 and 15 dp above the 70% line.
            val rise = pulse * 20.dp.toPx()
            // Ring alpha uses 1 - pulse, so the rings are faintest when the glow is brightest. The
            // radius grows with the pulse from a 10 dp base plus 1 dp per ring.
            drawCircle(color = color.copy(alpha = (1f - pulse) * 0.05f), radius = (10.dp.toPx() + (i * 1.dp.toPx())) * pulse, center = Offset(x, h * 0.7f - rise * (i + 1) * 0.5f))
        }
    }
}

/**
 * Draws count soft puffs that rise and sway. The defaults differ by isMist: mist uses 3 puffs, 6
 * s, a 25 dp radius and a 40% rise, while steam uses 2 puffs, 4.5 s, 12 dp and a 70% rise. A
 * non-null color replaces either default tint.
 */
@Composable
private fun SteamEffect(modifier: Modifier, isMist: Boolean = false, count: Int = if (isMist) 3 else 2, durationMs: Int = if (isMist) 6000 else 4500, color: Color? = null, yStartFraction: Float = 0.85f, yRiseFraction: Float = if (isMist) 0.4f else 0.7f) {
    val transition = rememberInfiniteTransition(label = "steam")
    // Delays of durationMs / count × i spread the puffs evenly; for example, mist at 6000 ms over
    // 3 puffs starts them at 0, 2000 and 4000 ms.
    val steamAnimations = List(count) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMs, easing = LinearEasing, delayMillis = durationMs / count * i),
                repeatMode = RepeatMode.Restart
            ), label = "steam_$i"
        )
    }
    Canvas(modifier) {
        steamAnimations.forEachIndexed { i, state ->
            val p = state.value
            // The puff fades in over the first 40% of its life (2.5 × 0.4 = 1), then out from 0.96
            // to 0. The two values are close enough that the switch does not show.
            val a = if (p < 0.4f) 2.5f * p else (1f - p) * 1.6f
            // Puffs are laid out symmetrically around the centre. With 3 mist puffs the offsets i
            // - 1 are -1, 0 and 1 times 20% of the width, giving 30%, 50% and 70%; a single puff
            // (SmokeWisp) sits at 50%. The sine adds up to 12 dp of sideways drift.
            val x = size.width * (0.5f + (i - (count - 1) / 2f) * (if (isMist) 0.2f else 0.15f)) + (sin(p * (if (isMist) 3f else 5f) ) * 12.dp.toPx())
            // Each puff starts at yStartFraction of the height and climbs by yRiseFraction of it;
            // for example, PerfumeSpray goes from 50% to 10%.
            val y = size.height * yStartFraction - (p * size.height * yRiseFraction)
            val cloudColor = color ?: if (isMist) Color(0xFFE0F7FA) else Color.White
            // The gradient runs from 15 dp below to 35 dp above the centre and is transparent at
            // both ends, so its brightest band lies 10 dp above the centre. Peak alpha is only
            // 0.06, or 0.03 for mist.
            drawCircle(brush = Brush.verticalGradient(colors = listOf(Color.Transparent, cloudColor.copy(alpha = a * (if (isMist) 0.03f else 0.06f)), Color.Transparent), startY = y + 15.dp.toPx(), endY = y - 35.dp.toPx()), radius = (if (isMist) 25 else 12).dp.toPx(), center = Offset(x, y))
        }
    }
}

/**
 * Draws eight outlined bubbles. By default they rise from 90% to 10% of the height with a 4 dp
 * wobble; with isSwirl they spiral outward from the centre.
 */
@Composable
private fun BubblesEffect(modifier: Modifier, durationMs: Int = 2500, isSwirl: Boolean = false) {
    val transition = rememberInfiniteTransition(label = "bubbles")
    // The stagger is even: the 2500 ms default gives delays in steps of 312 ms (integer division).
    val bubbleAnimations = List(8) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMs, easing = LinearEasing, delayMillis = (durationMs / 8) * i),
                repeatMode = RepeatMode.Restart
            ), label = "bubble_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(99)
        bubbleAnimations.forEach { state ->
            val p = state.value
            // Alpha holds at 0.3 until p 0.8, then follows (1 - p) × 1.5, which also starts at
            // 0.3, so the fade has no jump.
            val a = if (p < 0.8f) 0.3f else (1f - p) * 1.5f
            // xBase sets the radius in both modes but the column only for rising bubbles.
            val xBase = random.nextFloat()
            // In swirl mode the bubble makes one turn (6.28 rad) per cycle while its distance from
            // the centre grows to 30% of the width and height, tracing a spiral. At p 0.25, cos is
            // about 0, so the bubble sits on the vertical centre line, 7.5% of the height below
            // the centre.
            val xPos = if (isSwirl) size.width * 0.5f + cos(p * 6.28f) * (size.width * 0.3f * p) 
                       else size.width * (0.25f + xBase * 0.5f) + sin(p * 8f) * 4.dp.toPx()
            val yPos = if (isSwirl) size.height * 0.5f + sin(p * 6.28f) * (size.height * 0.3f * p)
                       else size.height * 0.9f - p * size.height * 0.8f
            // The radius is 2.5 dp times 0.6..1.6, drawn as a 0.8 dp outline.
            drawCircle(color = Color.White.copy(alpha = a.coerceIn(0f, 1f)), radius = 2.5.dp.toPx() * (0.6f + xBase), center = Offset(xPos, yPos), style = androidx.compose.ui.graphics.drawscope.Stroke(width = 0.8.dp.toPx()))
        }
    }
}

/**
 * A faint light band crosses the canvas once per durationMs and then restarts from its off-canvas
 * start.
 */
@Composable
private fun GlintEffect(modifier: Modifier, durationMs: Int = 5000, color: Color = Color.White, isVertical: Boolean = false) {
    val transition = rememberInfiniteTransition(label = "glint")
    // The range -1.5..2.5 keeps the band's centre off the canvas for most of the value range; only
    // values between 0 and 1 put it over the canvas. LinearOutSlowIn makes it travel faster early
    // in the cycle than late.
    val progress by transition.animateFloat(
        initialValue = -1.5f, targetValue = 2.5f,
        animationSpec = infiniteRepeatable(tween(durationMs, easing = LinearOutSlowInEasing), repeatMode = RepeatMode.Restart), label = "glint_pos"
    )
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        
        // The gradient axis is a 60 dp diagonal through the current position, running across from
        // top to bottom in horizontal mode and from left to right in vertical mode.
        val (start, end) = if (isVertical) {
            val y = h * progress
            Offset(0f, y - 30.dp.toPx()) to Offset(w, y + 30.dp.toPx())
        } else {
            val x = w * progress
            Offset(x - 30.dp.toPx(), 0f) to Offset(x + 30.dp.toPx(), h)
        }

        // The fill is transparent except for a thin peak: 0.01 at stops 0.45 and 0.55 and 0.06 at
        // the middle, a stripe about a tenth of the axis wide. Clamp tiling extends the
        // transparent end colours, so the rest of the rect stays clear.
        drawRect(
            brush = Brush.linearGradient(
                0f to Color.Transparent,
                0.45f to color.copy(alpha = 0.01f),
                0.5f to color.copy(alpha = 0.06f),
                0.55f to color.copy(alpha = 0.01f),
                1f to Color.Transparent,
                start = start,
                end = end
            )
        )
    }
}

/**
 * Draws four drips whose delays are i × 800 ms whatever durationMs is, so a short period still
 * staggers them over 2.4 s.
 */
@Composable
private fun MeltDripEffect(modifier: Modifier, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "melt")
    val progress = List(4) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(durationMs, easing = LinearEasing, delayMillis = i * 800), repeatMode = RepeatMode.Restart), label = "drip_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(77)
        progress.forEach { state ->
            val p = state.value
            // x lies between 20% and 80% of the width and stays fixed per drip because the
            // generator is seeded.
            val x = size.width * (0.2f + random.nextFloat() * 0.6f)
            // Each drip falls from 40% to 90% of the height.
            val y = size.height * 0.4f + size.height * p * 0.5f
            // Alpha ramps up as 5p to 1 at p 0.2, then back to 0 as (1 - p) × 1.25.
            val alpha = if (p < 0.2f) 5f * p else (1f - p) * 1.25f
            // The drop's alpha is capped at 0.1 while its radius grows from 4 to 8 dp.
            drawCircle(color = Color.White.copy(alpha = alpha.coerceIn(0f, 0.1f)), radius = (4.dp.toPx() * (1f + p)), center = Offset(x, y))
            // The trail line runs from the 40% line down to the drop and uses half of the ramp
            // value for its alpha.
            drawLine(color = Color.White.copy(alpha = alpha * 0.5f), start = Offset(x, size.height * 0.4f), end = Offset(x, y), strokeWidth = 2.dp.toPx())
        }
    }
}

/**
 * Draws six petals; petal i lasts durationMs + 200 × i ms after a 500 × i ms delay.
 */
@Composable
private fun FallingPetalEffect(modifier: Modifier, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "petals")
    val petalAnim = List(6) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween((durationMs + i * 200), easing = LinearEasing, delayMillis = i * 500), repeatMode = RepeatMode.Restart), label = "petal_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(88)
        petalAnim.forEachIndexed { i, state ->
            val p = state.value
            // Each petal keeps a seeded random column plus a ±20 dp sway.
            val x = size.width * random.nextFloat() + sin(p * 4f) * 20.dp.toPx()
            // A petal starts 20 dp above the top and ends 20 dp below the bottom, so it enters and
            // leaves off the canvas even though its alpha is a constant 0.3.
            val y = -20.dp.toPx() + (size.height + 40.dp.toPx()) * p
            // Canvas rotate takes degrees, so a petal makes one full turn per fall. drawOval's
            // default top-left is the origin, so the 10 × 6 dp oval turns about its corner at (x,
            // y).
            drawContext.canvas.save(); drawContext.canvas.translate(x, y); drawContext.canvas.rotate(p * 360f)
            // Colours cycle by index modulo 3.
            val petalColor = when(i % 3) { 0 -> Color(0xFFFFC1E3); 1 -> Color(0xFFE1F5FE); else -> Color.White }
            drawOval(color = petalColor.copy(alpha = 0.3f), size = androidx.compose.ui.geometry.Size(10.dp.toPx(), 6.dp.toPx()))
            drawContext.canvas.restore()
        }
    }
}

/**
 * Draws five drops with FastOutSlowIn easing, so each speeds up early in its fall and slows near
 * the end.
 */
@Composable
private fun ShakeDropEffect(modifier: Modifier, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "shake")
    val dropAnim = List(5) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween((durationMs + i * 200), easing = FastOutSlowInEasing, delayMillis = i * 600), repeatMode = RepeatMode.Restart), label = "drop_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(66)
        dropAnim.forEachIndexed { i, state ->
            val p = state.value
            val xBase = random.nextFloat()
            // x lies between 35% and 65% of the width, fixed per drop.
            val x = size.width * (0.35f + xBase * 0.3f)
            // Each drop falls from 30% to 90% of the height.
            val y = size.height * 0.3f + size.height * p * 0.6f
            // The drop fades in quickly over the first 10%, then follows (1 - p) × 1.5. That value
            // starts at 1.35, and the cap below holds it at 0.4 until p reaches about 0.73.
            val alpha = if (p < 0.1f) 10f * p else (1f - p) * 1.5f
            // Even-indexed drops use the first colour and odd-indexed drops white.
            val dropColor = if (i % 2 == 0) Color(0xFFFFF9C4) else Color.White
            // The radius is 5 to 8 dp, depending on xBase, and grows by a factor from 0.8 to 1.3
            // during the fall.
            drawCircle(color = dropColor.copy(alpha = alpha.coerceIn(0f, 0.4f)), radius = (5.dp.toPx() + xBase * 3.dp.toPx()) * (0.8f + p * 0.5f), center = Offset(x, y))
            // After p 0.4, a 2 dp droplet appears 10 dp above, swinging ±8 dp, at 0.3 times the
            // uncapped ramp alpha.
            if (p > 0.4f) drawCircle(color = dropColor.copy(alpha = alpha * 0.3f), radius = 2.dp.toPx(), center = Offset(x + sin(p * 10f) * 8.dp.toPx(), y - 10.dp.toPx()))
        }
    }
}

/**
 * Draws 25 grains blown from left to right. The three wind-themed subtypes share it and differ
 * only in colour.
 */
@Composable
private fun SandEffect(modifier: Modifier, color: Color, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "sand_effect")
    // Grain i runs durationMs + 80 × i ms after a delay of i × (durationMs / 25).
    val sandAnim = List(25) { i ->
        transition.animateFloat(
             initialValue = 0f, targetValue = 1f,
             animationSpec = infiniteRepeatable(tween((durationMs + i * 80), easing = LinearEasing, delayMillis = i * (durationMs / 25)), repeatMode = RepeatMode.Restart), 
             label = "sand_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(567)
        sandAnim.forEach { state ->
             val p = state.value
             // Each grain takes two draws in a fixed order, size then height, so its radius and
             // height stay the same from frame to frame.
             val sizeRand = random.nextFloat()
             val yRand = random.nextFloat()
             // Each grain crosses from 10 dp left of the canvas to 10 dp right of it, a travel of
             // the width plus 20 dp.
             val startX = -10.dp.toPx() + (size.width + 20.dp.toPx()) * p
             // A grain starts at a random height and lifts by up to 15 dp by the end of its pass.
             val yPos = size.height * yRand - (15.dp.toPx() * p)
             // Alpha ramps up over the first 20% and down after, with the cap below holding it at
             // 0.2.
             val alpha = if (p < 0.2f) 5f * p else (1f - p) * 1.25f
             // The radius ranges from 1 to 2.5 dp.
             drawCircle(
                 color = color.copy(alpha = (alpha * 1f).coerceIn(0f, 0.2f)), 
                 radius = 1.dp.toPx() + sizeRand * 1.5.dp.toPx(), 
                 center = Offset(startX, yPos)
             )
        }
    }
}

/**
 * Draws three sine-shaped strokes at 30%, 50% and 70% of the height, whose waves travel as
 * progress loops once per durationMs.
 */
@Composable
private fun WindEffect(modifier: Modifier, color: Color, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "wind_effect")
    val progress by transition.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(durationMs, easing = LinearEasing), repeatMode = RepeatMode.Restart), label = "wind_progress"
    )
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        for (i in 0..2) {
            // Each line's path is rebuilt on every draw from 21 points.
            val path = Path()
            val yBase = h * (0.3f + i * 0.2f)
            val amp = 6.dp.toPx()
            val freq = 1f
            
            for (x in 0..20) {
                val xRel = x / 20f
                val startX = -20.dp.toPx()
                val endX = w + 40.dp.toPx()
                // x runs from startX at xRel 0 (-20 dp) to startX + endX at xRel 1 (the width plus
                // 20 dp), so each line overhangs both edges by 20 dp.
                val currentX = startX + (endX * xRel)
                // The phase advances a full 2π per cycle, and each line is offset by i radians so
                // the three do not crest together.
                val phase = progress * 2f * PI.toFloat() + (i * 1f)
                // With freq 1, each line shows one full wavelength across its length, with a 6 dp
                // amplitude.
                val yOffset = sin(freq * xRel * 2f * PI.toFloat() + phase) * amp
                
                if (x == 0) path.moveTo(currentX, yBase + yOffset)
                else path.lineTo(currentX, yBase + yOffset)
            }
            
            // Each line is drawn as a 2 dp round-capped stroke at 30% alpha.
            drawPath(
                path = path,
                color = color.copy(alpha = 0.3f),
                style = androidx.compose.ui.graphics.drawscope.Stroke(width = 2.dp.toPx(), cap = androidx.compose.ui.graphics.StrokeCap.Round)
            )
        }
    }
}

/**
 * Draws six rectangles that fall from top to bottom while swaying and spinning; note i lasts
 * durationMs + 150 × i ms after a 300 × i ms delay.
 */
@Composable
private fun CashEffect(modifier: Modifier, durationMs: Int) {
    val transition = rememberInfiniteTransition(label = "cash_effect")
    val cashAnim = List(6) { i ->
        transition.animateFloat(
            initialValue = 0f, targetValue = 1f,
            animationSpec = infiniteRepeatable(tween((durationMs + i * 150), easing = LinearEasing, delayMillis = i * 300), repeatMode = RepeatMode.Restart), label = "cash_$i"
        )
    }
    Canvas(modifier) {
        val random = Random(888)
        cashAnim.forEach { state ->
            val p = state.value
            // Each note keeps a seeded column between 20% and 80% of the width, plus a ±8 dp sway.
            val x = size.width * (0.2f + random.nextFloat() * 0.6f) + sin(p * 5f) * 8.dp.toPx()
            // Each note travels from 10 dp above the canvas to 10 dp below it.
            val y = -10.dp.toPx() + (size.height + 20.dp.toPx()) * p
            val rotation = p * 360f
            // The note fades in over the first 10%, then follows (1 - p) × 1.2, with the cap below
            // holding it at 0.5.
            val alpha = if (p < 0.1f) 10f * p else (1f - p) * 1.2f
            
            drawContext.canvas.save()
            drawContext.canvas.translate(x, y)
            // Each note makes one full turn per fall. drawRect's default top-left is the origin,
            // so each 14 × 8 dp note spins about its corner at (x, y).
            drawContext.canvas.rotate(rotation)
            drawRect(
                color = Color(0xFF4CAF50).copy(alpha = alpha.coerceIn(0f, 0.5f)),
                size = androidx.compose.ui.geometry.Size(14.dp.toPx(), 8.dp.toPx())
            )
            drawContext.canvas.restore()
        }
    }
}
