package com.bravitro.engine.client.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.theme.LayoutDimens
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Arc origin; with [ARC_SWEEP] it rotates the dial so its opening faces down. */
private const val ARC_START = 150f

/** Sweep of the dial in degrees. */
private const val ARC_SWEEP = 240f

/** Needle position while the fraction is unknown. */
private const val DEFAULT_FRACTION = 0.5f

/** The stroke width is the gauge's smaller side divided by this. */
private const val STROKE_DIVISOR = 12f

/** Alpha of the unswept track, taken from the content color. */
private const val TRACK_ALPHA = 0.38f

/**
 * A 240° speedometer gauge. With a known [fraction] (0..1) the swept arc fills to that value and
 * the needle follows it; with a null [fraction] the needle rests at the middle of the dial and the
 * whole arc is drawn in the content color. The arc opens downward.
 *
 * Track and sweep share one stroke width derived from the gauge size ([glyphSize]); the needle and
 * the swept arc use the primary color while the unswept track is a low-alpha tint of the content
 * color. [ticks] tick marks are spread across the sweep.
 */
@Composable
internal fun SpeedGauge(fraction: Float?, ticks: Int, modifier: Modifier = Modifier, glyphSize: Dp = LayoutDimens.iconSize) {
    val content = LocalContentColor.current
    // With no fraction the accent falls back to the content color, so the gauge reads as neutral.
    val accent = if (fraction == null) content else MaterialTheme.colorScheme.primary
    val track = content.copy(alpha = TRACK_ALPHA)
    val value by animateFloatAsState(
        targetValue = fraction ?: DEFAULT_FRACTION,
        animationSpec = MaterialTheme.motionScheme.fastSpatialSpec(),
        label = "speed-gauge-needle",
    )

    Canvas(modifier = modifier.size(glyphSize)) {
        val stroke = size.minDimension / STROKE_DIVISOR
        // Subtracting one stroke keeps the arc and needle tip inside the box; e.g. a 24px gauge
        // gives stroke 2 and radius 10.
        val radius = size.minDimension / 2f - stroke
        // Centre on the mass of the dial (its arc opens downward) so the gauge fills the box.
        val pivot = Offset(size.width / 2f, size.height / 2f + radius * 0.22f)

        // Angles are in degrees with y pointing down, matching drawArc, so 90° points straight
        // down.
        fun At(angle: Float, distance: Float): Offset {
            val rad = angle * PI / 180.0
            return Offset(pivot.x + distance * cos(rad).toFloat(), pivot.y + distance * sin(rad).toFloat())
        }

        val capStyle = Stroke(width = stroke, cap = StrokeCap.Round)
        val topLeft = Offset(pivot.x - radius, pivot.y - radius)
        val arcSize = Size(radius * 2f, radius * 2f)

        // Unswept track, then the fraction swept up to the needle angle.
        drawArc(track, ARC_START, ARC_SWEEP, false, topLeft, arcSize, style = capStyle)
        val needle = ARC_START + ARC_SWEEP * value
        // The needle uses the raw animated value, but the swept arc is clamped to 0..1 so it never
        // overshoots the track; with no fraction the whole arc is drawn.
        drawArc(accent, ARC_START, ARC_SWEEP * (if (fraction != null) value.coerceIn(0f, 1f) else 1f), false, topLeft, arcSize, style = capStyle)

        // Tick marks across the sweep; the ones at or under the needle fall on the swept arc.
        val tickStroke = stroke * 0.55f
        for (i in 0 until ticks) {
            // Divisor is at least 1, so a single tick sits at ARC_START rather than dividing by
            // zero; zero ticks draws none.
            val angle = ARC_START + ARC_SWEEP * i / (ticks - 1).coerceAtLeast(1)
            // Small epsilon so a tick exactly at the needle still counts as swept despite float
            // rounding; e.g. with 5 ticks and value 0.75, tick 3 (0.75) is lit.
            val onTick = fraction == null || i.toFloat() / (ticks - 1).coerceAtLeast(1) <= value + 0.001f
            val alpha = if (onTick) accent else track
            drawLine(alpha, At(angle, radius - stroke * 2.4f), At(angle, radius - stroke * 1.2f), tickStroke, StrokeCap.Round)
        }

        // A needle from behind the hub past the rim, and a centre cap.
        drawLine(accent, At(needle + 180f, stroke * 1.2f), At(needle, radius + stroke * 0.9f), stroke, StrokeCap.Round)
        drawCircle(accent, radius = stroke * 1.15f, center = pivot)
    }
}
