/*
 * Draws a full-size animated backdrop from theme colors. On each frame it packs size, time, drift
 * and three colors into BackdropParams and passes them to a runtime-shader brush factory, or to a
 * rotating linear gradient instead. The factory is built once and kept in state. It is null from
 * the start if building fails, and it is cleared when a draw throws, so from then on the gradient
 * is used. Time comes from an infinite transition that sweeps forward and back, and under reduced
 * motion a fixed value replaces it.
 */
package com.bravitro.engine.client.backdrop

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.lerp
import co.touchlab.kermit.Logger
import com.bravitro.engine.client.theme.LocalReducedMotion
import kotlin.math.cos
import kotlin.math.sin

/** SkSL for the backdrop: domain-warped value-noise fbm blending ground, mid and accent. */
const val BACKDROP_SKSL: String = """
uniform float2 r;
uniform float t;
uniform float k;
uniform float3 ground;
uniform float3 mid;
uniform float3 accent;

float h(float2 p) { return fract(sin(dot(p, float2(127.1, 311.7))) * 43758.5453); }

float n(float2 p) {
    float2 i = floor(p);
    float2 f = fract(p);
    f = f * f * (3.0 - 2.0 * f);
    return mix(mix(h(i), h(i + float2(1.0, 0.0)), f.x), mix(h(i + float2(0.0, 1.0)), h(i + float2(1.0, 1.0)), f.x), f.y);
}

float fbm(float2 p) {
    float v = 0.0;
    float s = 0.5;
    for (int i = 0; i < 5; i++) { v += s * n(p); p *= 2.02; s *= 0.5; }
    return v;
}

half4 main(float2 fragCoord) {
    float2 uv = fragCoord / r;
    float2 p = uv * float2(r.x / r.y, 1.0) * 2.2;
    float2 q = float2(fbm(p + t * 0.05), fbm(p + float2(5.2, 1.3) - t * 0.04));
    float f = fbm(p + 2.4 * q + float2(t * 0.03, k * 0.6));
    float3 c = mix(ground, mid, smoothstep(0.3, 0.8, f));
    c = mix(c, accent, smoothstep(0.62, 0.95, f) * (0.35 + 0.15 * sin(t * 0.3 + k)) * (0.4 + 0.6 * uv.y));
    return half4(half3(c), 1.0);
}
"""

private val logger = Logger.withTag("ShaderBackdrop")

private const val MILLIS_PER_SECOND = 1000f
/**
 * Length of one sweep in seconds; multiplied by MILLIS_PER_SECOND it gives a 600000 ms tween.
 */
private const val CYCLE_SECONDS = 600f
/**
 * Added to the animated time so the pattern starts at 12 s rather than 0; under reduced motion the
 * shader always sees 12.
 */
private const val TIME_OFFSET_SECONDS = 12f
/**
 * Fraction of the way from background toward primaryContainer used for the mid color.
 */
private const val MID_BLEND = 0.55f
/**
 * Gradient rotation in radians per animated second and per unit of drift; at 12 s with drift 0 the
 * angle is 0.96 rad.
 */
private const val ANGLE_PER_SECOND = 0.08f
private const val ANGLE_PER_DRIFT = 0.5f
/**
 * Share of accent mixed into mid for the gradient's third stop.
 */
private const val ACCENT_BLEND = 0.35f

/**
 * Full-size animated backdrop drawn with a runtime shader, or with a rotating
 * linear gradient when the shader cannot be created or fails to draw. Under
 * reduced motion the time stays fixed.
 */
@Composable
fun ShaderBackdrop(
  drift: () -> Float,
  modifier: Modifier = Modifier,
) {
  val reduceMotion = LocalReducedMotion.current
  val colors = MaterialTheme.colorScheme
  val ground = colors.background
  val mid = lerp(colors.background, colors.primaryContainer, MID_BLEND)
  val accent = colors.primary

  // Created once; null when the runtime shader is unavailable.
  var shader by remember {
    mutableStateOf(
      runCatching { createShader() }
        .onFailure { cause -> logger.w(cause) { "[BACKDROP] no runtime shader; the gradient stands in" } }
        .getOrNull(),
    )
  }

  // Time runs from 0 to 600 s over ten minutes, then back.
  val time: State<Float>? = if (reduceMotion) {
    null
  } else {
    // Reverse repeat runs 0 to 600 and then 600 to 0, so the noise pattern never jumps back to its
    // start at a cycle boundary.
    rememberInfiniteTransition(label = "backdrop").animateFloat(
      initialValue = 0f,
      targetValue = CYCLE_SECONDS,
      animationSpec = infiniteRepeatable(
        animation = tween((CYCLE_SECONDS * MILLIS_PER_SECOND).toInt(), easing = LinearEasing),
        repeatMode = RepeatMode.Reverse,
      ),
      label = "time",
    )
  }

  Spacer(
    modifier.fillMaxSize().drawBehind {
      // time.value and drift() are read here in the draw scope, so changes to them trigger a
      // redraw without a recomposition.
      val params = BackdropParams(
        width = size.width,
        height = size.height,
        seconds = TIME_OFFSET_SECONDS + (time?.value ?: 0f),
        drift = drift(),
        ground = ground,
        mid = mid,
        accent = accent,
      )
      // There are three outcomes: the shader brush when the factory exists and succeeds, the
      // gradient for this frame when it throws, and the gradient whenever the factory is null.
      val brush = shader?.let { factory ->
        runCatching { factory.createBrush(params) }
          .onFailure { cause ->
            logger.w(cause) { "[BACKDROP] the shader failed to draw; the gradient stands in" }
            shader = null // later frames use the gradient
          }
          .getOrNull()
          ?: gradientBrush(params)
      } ?: gradientBrush(params)
      drawRect(brush)
    },
  )
}

/**
 * Fallback brush: four stops that start and end on ground, laid along a line through the center
 * whose direction turns with time and drift.
 */
private fun gradientBrush(params: BackdropParams): Brush {
  val angle = params.seconds * ANGLE_PER_SECOND + params.drift * ANGLE_PER_DRIFT
  val center = Offset(params.width / 2, params.height / 2)
  // The line runs from center - span to center + span. At angle 0 it goes from x = -w/2 to 3w/2,
  // so only its middle half is on screen.
  val span = Offset(cos(angle) * params.width, sin(angle) * params.height)
  return Brush.linearGradient(
    colors = listOf(
      params.ground,
      params.mid,
      lerp(params.mid, params.accent, ACCENT_BLEND),
      params.ground,
    ),
    start = center - span,
    end = center + span,
  )
}
