/*
 * Draws a dial-shaped gauge into a square Canvas. SpeedGauge resolves the colors and animates the
 * needle fraction, then hands that State to drawGauge, which reads it while drawing the arcs,
 * ticks and needle around one shared center. A null fraction puts drawGauge into a fully filled
 * mode through hasFraction, while the animation still carries the needle to the middle.
 */
package com.bravitro.engine.client.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import com.bravitro.engine.client.theme.Dimens2
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * Dial-style gauge: a dim track arc, an arc swept by [fraction], [ticks] evenly spaced tick marks
 * and an animated needle.
 *
 * A null [fraction] fills the whole sweep and every tick in the content color, with the needle
 * resting at the middle of the dial.
 *
 * The component owns nothing about *what* the fraction means - callers supply it.
 */
@Composable
fun SpeedGauge(
  fraction: Float?,
  ticks: Int,
  modifier: Modifier = Modifier,
  glyphSize: Dp = Dimens2.iconSize,
) {
    val contentColor = LocalContentColor.current
    // A null fraction draws the filled arc, ticks, needle and hub in the plain content color
    // instead of the theme's primary color.
    val activeColor = if (fraction != null) MaterialTheme.colorScheme.primary else contentColor
    val trackColor = contentColor.copy(alpha = TRACK_ALPHA)
    // The arc and ticks also follow this animated value rather than the raw fraction, so
    // everything glides together; a null fraction eases the needle back toward DEFAULT_FRACTION.
    val needleFraction = animateFloatAsState(
        targetValue = fraction ?: DEFAULT_FRACTION,
        animationSpec = MaterialTheme.motionScheme.fastSpatialSpec(),
        label = "speed-gauge-needle",
    )
    Canvas(modifier = modifier.size(glyphSize)) {
        drawGauge(trackColor = trackColor, activeColor = activeColor, hasFraction = fraction != null, ticks = ticks, fraction = needleFraction)
    }
}

// The dial's span: a gap along the bottom, sweeping up over the top.
private const val START_ANGLE = 150f
private const val SWEEP_ANGLE = 240f
/**
 * Needle angle for a null fraction: 150 + 240 * 0.5 = 270 degrees, straight up.
 */
private const val DEFAULT_FRACTION = 0.5f
/**
 * Every length in drawGauge scales from this stroke width, one twelfth of the canvas's smaller
 * side.
 */
private const val STROKE_DIVISOR = 12f
private const val TRACK_ALPHA = 0.38f

// Angles are in degrees, measured clockwise from +X (screen y points down).
private fun polarOffset(center: Offset, angleDegrees: Float, radius: Float): Offset {
    // For example, 270 degrees gives (center.x, center.y - radius), the top of the dial, because y
    // grows downward.
    val radians = angleDegrees * PI / 180.0
    return Offset(
        x = center.x + radius * cos(radians).toFloat(),
        y = center.y + radius * sin(radians).toFloat(),
    )
}

private fun DrawScope.drawGauge(
  trackColor: Color,
  activeColor: Color,
  hasFraction: Boolean,
  ticks: Int,
  fraction: State<Float>,
) {
    val stroke = size.minDimension / STROKE_DIVISOR
    // Pulling the radius in by one stroke keeps the round-capped arc inside the canvas: a 48-pixel
    // canvas gives stroke 4 and radius 20.
    val radius = size.minDimension / 2 - stroke
    // The arc leaves a gap at the bottom, so the center is shifted down to keep the arc visually
    // centered in the canvas.
    val center = Offset(x = size.width / 2, y = size.height / 2 + radius * 0.22f)
    val topLeft = Offset(center.x - radius, center.y - radius)
    val arcSize = Size(radius * 2, radius * 2)
    drawArc(
        color = trackColor,
        startAngle = START_ANGLE,
        sweepAngle = SWEEP_ANGLE,
        useCenter = false,
        topLeft = topLeft,
        size = arcSize,
        style = Stroke(width = stroke, cap = StrokeCap.Round),
    )
    // Clamping keeps the filled arc within the track even when the animated value overshoots or
    // the caller passes a value outside 0..1.
    drawArc(
        color = activeColor,
        startAngle = START_ANGLE,
        // Without a fraction the whole sweep is filled.
        sweepAngle = SWEEP_ANGLE * (if (hasFraction) fraction.value.coerceIn(0f, 1f) else 1f),
        useCenter = false,
        topLeft = topLeft,
        size = arcSize,
        style = Stroke(width = stroke, cap = StrokeCap.Round),
    )
    // [ticks] marks spread evenly over the sweep. With a fraction, only the marks the needle has
    // passed get the active color and the rest stay in the track color; without one, every mark
    // gets the active color.
    val steps = (ticks - 1).coerceAtLeast(1)
    // steps is at least 1, so a single tick sits at the start angle without a division by zero.
    // With five ticks, steps is 4 and the ticks fall at 150, 210, 270, 330 and 390 degrees.
    repeat(ticks) { index ->
        val tickFraction = index.toFloat() / steps
        // The 0.001 slack lets a tick lying exactly at the fraction count as passed despite float
        // rounding; for example, 0.75 with five ticks lights index 3.
        val passed = !hasFraction || tickFraction <= fraction.value + 0.001f
        val tickColor = if (passed) activeColor else trackColor
        val tickAngle = START_ANGLE + SWEEP_ANGLE * index / steps
        drawLine(
            color = tickColor,
            start = polarOffset(center, tickAngle, radius - stroke * 2.4f),
            end = polarOffset(center, tickAngle, radius - stroke * 1.2f),
            strokeWidth = stroke * 0.55f,
            cap = StrokeCap.Round,
        )
    }
    // Needle: a line through the center pointing at the animated fraction's angle, with a short
    // tail on the opposite side.
    val needleAngle = START_ANGLE + SWEEP_ANGLE * fraction.value
    // The tip reaches 0.9 stroke past the arc's centerline, and the tail extends 1.2 strokes
    // behind the center.
    drawLine(
        color = activeColor,
        start = polarOffset(center, needleAngle + 180f, stroke * 1.2f),
        end = polarOffset(center, needleAngle, radius + stroke * 0.9f),
        strokeWidth = stroke,
        cap = StrokeCap.Round,
    )
    drawCircle(color = activeColor, radius = stroke * 1.15f, center = center)
}
