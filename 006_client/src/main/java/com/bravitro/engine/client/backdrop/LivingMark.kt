package com.bravitro.engine.client.backdrop

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp

import com.bravitro.engine.api.client.MarkLayout
import com.bravitro.engine.client.LocalPlaceholderPainter
import com.bravitro.engine.client.theme.LocalReducedMotion

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Reference size the mark's paths live in; everything scales from this box. */
private const val REFERENCE_SIZE = 760f

/** Delay between glyphs starting. */
private const val STAGGER_DELAY_MS = 120L

/** Damping ratio of the spring each glyph settles with; below 1, so it overshoots a little. */
private const val SPRING_DAMPING_RATIO = 0.6f

/** Rotation in degrees a glyph starts from, before it settles. */
private const val ORBIT_SPREAD = -200f

/** The smallest scale a glyph starts from, before easing up to full size. */
private const val MIN_SCALE = 0.2f

/** How far out glyphs start, as a multiple of their distance from the origin. */
private const val ORBIT_RADIUS_FACTOR = 1.6f

/** Duration of one full idle turn in Assemble mode. */
private const val ASSEMBLE_DURATION_MS = 18_000

/** Duration of one cycle of the orbit phase. */
private const val ORBIT_DURATION_MS = 1_600

/** How the swirl's lap is offset glyph to glyph, as a fraction of that lap. */
private const val STAGGER_FACTOR = 0.1f

/** How quickly each glyph's orbit offset ramps up within the phase. */
private const val FADE_SPEED = 2.2f

/** One full lap. */
private const val ROTATION_DEGREES = 360f

/** Rotation in degrees a glyph's orbit offset reaches. */
private const val FADE_SPAN = 120f

/** How far toward white the gradient's bright end is pushed. */
private const val HIGHLIGHT_FRACTION = 0.35f

/** How far toward black the gradient's dark end is pushed. */
private const val SHADOW_FRACTION = 0.1f

/**
 * Draws a host's [MarkLayout] with its glyphs animating into place, each springing to rest with a little
 * overshoot. In [BackdropMotion.Orbit] the glyphs stay assembled and swirl in a staggered orbit instead.
 *
 * Each glyph is filled with a three-stop vertical gradient spanning its own bounding box.
 *
 * Without a layout the fallback painter is drawn tinted, if there is one. With motion reduced every glyph
 * appears at once and nothing moves.
 */
@Composable
internal fun LivingMark(
    size: Dp,
    motion: BackdropMotion = BackdropMotion.Assemble,
    modifier: Modifier = Modifier,
) {
    val primary = MaterialTheme.colorScheme.primary
    val layout = LocalMarkLayout.current
    if (layout == null) {
        // Without a layout there are no glyphs to animate; draw the fallback image tinted instead.
        val fallback = LocalPlaceholderPainter.current ?: return
        Image(
            painter = fallback,
            contentDescription = null,
            modifier = modifier.size(size),
            colorFilter = ColorFilter.tint(primary),
        )
        return
    }
    val reduceMotion = LocalReducedMotion.current

    // The SVG path strings are parsed once per layout, not per recomposition.
    val paths = remember(layout) {
        layout.paths().map { PathParser().parsePathString(it).toPath() }
    }
    // Bounds are reused for each glyph's scatter direction and gradient extent.
    val bounds = remember(paths) { paths.map { it.getBounds() } }
    val origin = Offset(layout.originX, layout.originY)

    // Orbit and reduced motion start every glyph at 1, already assembled, so the stagger below has
    // nothing left to animate. Keyed on layout and motion, so changing either builds a fresh list
    // and replays the entrance.
    val animations = remember(layout, motion) {
        paths.map { Animatable(if (reduceMotion || motion == BackdropMotion.Orbit) 1f else 0f) }
    }

    // Keyed on the list, so a new list restarts the stagger; a change in reducedMotion cancels any
    // running springs, and reduced motion snaps every glyph to rest.
    LaunchedEffect(animations, reduceMotion) {
        if (reduceMotion) {
            animations.forEach { it.snapTo(1f) }
            return@LaunchedEffect
        }
        animations.forEachIndexed { index, animation ->
            launch {
                // Glyph 5 waits 600 ms before it starts.
                delay(index * STAGGER_DELAY_MS)
                animation.animateTo(
                    targetValue = 1f,
                    animationSpec = spring(
                        dampingRatio = SPRING_DAMPING_RATIO,
                        stiffness = Spring.StiffnessVeryLow,
                    ),
                )
            }
        }
    }

    // In Assemble mode the whole group slowly turns.
    val transition = rememberInfiniteTransition("living-mark")
    // Both branches yield a State, so drawing reads turn.value the same way whether it moves or
    // stays at 0.
    val turn: State<Float> = if (reduceMotion || motion != BackdropMotion.Assemble) {
        remember { mutableFloatStateOf(0f) }
    } else {
        transition.animateFloat(
            initialValue = 0f,
            targetValue = ROTATION_DEGREES,
            animationSpec = infiniteRepeatable(
                animation = tween(ASSEMBLE_DURATION_MS, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "idle",
        )
    }

    // In Orbit mode the glyphs rest assembled and take their staggered rotation from this phase.
    val phase: State<Float> = if (reduceMotion || motion != BackdropMotion.Orbit) {
        remember { mutableFloatStateOf(0f) }
    } else {
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = ORBIT_DURATION_MS, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "orbit",
        )
    }

    val highlight = lerp(primary, Color.White, HIGHLIGHT_FRACTION)
    val shadow = lerp(primary, Color.Black, SHADOW_FRACTION)

    Canvas(modifier = modifier.size(size)) {
        // Fits the 760-unit box into the smaller side: a 380-pixel canvas gives a scale of 0.5.
        val scale = this.size.minDimension / REFERENCE_SIZE
        // Moves the layout's origin to the canvas centre; the scale and rotations below all pivot
        // on that origin.
        translate(this@Canvas.size.width / 2f - origin.x, this@Canvas.size.height / 2f - origin.y) {
            withTransform({ scale(scale, scale, origin) }) {
                withTransform({ rotate(turn.value, origin) }) {
                    paths.forEachIndexed { index, path ->
                        val t = animations[index].value
                        val bounds = bounds[index]
                        val center = bounds.center
                        // Each glyph starts flung outward from the layout's origin, then spins in as it settles.
                        val scatter = (center - origin) * ORBIT_RADIUS_FACTOR * (1f - t)
                        val lag = staggerOffset(phase.value, index)
                        translate(scatter.x, scatter.y) {
                            withTransform({ rotate(ORBIT_SPREAD * (1f - t) + lag, origin) }) {
                                // Scale grows from 0.2 at t = 0 to 1 at rest; t = 0.5 gives 0.6.
                                val s = MIN_SCALE + (1f - MIN_SCALE) * t
                                withTransform({ scale(s, s, origin) }) {
                                    // Gradient stops use the glyph's own bounds in path units, so
                                    // each glyph carries the full light-to-dark sweep.
                                    val gradient = Brush.verticalGradient(
                                        listOf(highlight, primary, shadow),
                                        startY = bounds.top,
                                        endY = bounds.bottom,
                                    )
                                    // The spring overshoots, so t briefly rises above 1; alpha is
                                    // clamped to keep it within 0 to 1, while scatter, rotation
                                    // and scale use the unclamped t and so swing slightly past
                                    // rest.
                                    drawPath(path, gradient, alpha = t.coerceIn(0f, 1f))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Extra rotation in degrees for the glyph at [index] at the given orbit [frame]: it eases from 0 up to
 * [FADE_SPAN], each glyph starting a little later in the lap than the one before.
 */
private fun staggerOffset(frame: Float, index: Int): Float {
    // Ramp for this glyph: frame 0.5 at index 2 gives (0.5 - 0.2) * 2.2 = 0.66. Since frame stays
    // below 1, glyphs at index 10 or higher always get 0.
    val progress = ((frame - index * STAGGER_FACTOR) * FADE_SPEED).coerceIn(0f, 1f)
    // Smoothstep eases in and out, with zero slope at 0 and 1: 0.66 becomes about 0.73, or about
    // 88 degrees.
    val smooth = progress * progress * (3f - 2f * progress)
    return smooth * FADE_SPAN
}
