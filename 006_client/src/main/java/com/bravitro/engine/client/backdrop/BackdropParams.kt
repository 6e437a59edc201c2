/*
 * Holds one frame's backdrop inputs and maps them to the shader's uniform names, with each color
 * turned into three RGB floats.
 */
package com.bravitro.engine.client.backdrop

import androidx.compose.ui.graphics.Color

internal class BackdropParams(
  val width: Float,
  val height: Float,
  val seconds: Float,
  val drift: Float,
  val ground: Color,
  val mid: Color,
  val accent: Color,
) {
  /** Uniform names and values as the backdrop SkSL declares them. */
  fun toUniforms(): List<Pair<String, FloatArray>> = listOf(
    "r" to floatArrayOf(width, height),
    "t" to floatArrayOf(seconds),
    "k" to floatArrayOf(drift),
    "ground" to ground.toRgb(),
    "mid" to mid.toRgb(),
    "accent" to accent.toRgb(),
  )

  /**
   * Alpha is dropped because the shader declares its color uniforms as float3.
   */
  private fun Color.toRgb(): FloatArray = floatArrayOf(red, green, blue)
}
