/*
 * Turns backdrop parameters into a Compose shader brush by writing every uniform into one reused
 * Skia builder and then making a shader from it.
 */
package com.bravitro.engine.client.backdrop

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.asComposeShader
import org.jetbrains.skia.RuntimeEffect
import org.jetbrains.skia.RuntimeShaderBuilder

internal class SkiaBrushFactory(effect: RuntimeEffect) : BrushFactory {
  private val builder = RuntimeShaderBuilder(effect)

  override fun createBrush(params: BackdropParams): Brush {
    for ((name, values) in params.toUniforms()) {
      // Chooses the overload by component count: one for t and k, two for r, three for each color.
      when (values.size) {
        1 -> builder.uniform(name, values[0])
        2 -> builder.uniform(name, values[0], values[1])
        else -> builder.uniform(name, values[0], values[1], values[2])
      }
    }
    return ShaderBrush(builder.makeShader().asComposeShader())
  }
}
