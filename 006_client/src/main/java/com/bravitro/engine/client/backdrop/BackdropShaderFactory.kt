package com.bravitro.engine.client.backdrop

import org.jetbrains.skia.RuntimeEffect

/**
 * Compiles [BACKDROP_SKSL] into a runtime-shader brush factory; throws when the
 * backend cannot build it, which [ShaderBackdrop] catches.
 */
internal fun createShader(): BrushFactory? =
  SkiaBrushFactory(RuntimeEffect.makeForShader(BACKDROP_SKSL))
