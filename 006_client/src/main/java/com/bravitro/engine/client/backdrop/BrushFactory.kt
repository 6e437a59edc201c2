package com.bravitro.engine.client.backdrop

import androidx.compose.ui.graphics.Brush

/** Builds the backdrop brush; [ShaderBackdrop] falls back to its gradient when none is available. */
internal fun interface BrushFactory {
  /** Called on every draw with that frame's [params]. */
  fun createBrush(params: BackdropParams): Brush
}
