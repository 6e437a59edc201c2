package com.bravitro.engine.client.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import dev.chrisbanes.haze.HazeState

/** The blur source chrome surfaces sample; none unless a screen provides one. */
val LocalHazeState: ProvidableCompositionLocal<HazeState?> = staticCompositionLocalOf { null }

/**
 * A control's chrome surface in [shape]: the glass chrome surface of GlassChrome.kt over [source] for a
 * rounded shape, else the container tone with the chrome outline. [isInteractive] changes neither.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun Modifier.chromeSurface(shape: Shape, isInteractive: Boolean = false, source: HazeState? = LocalHazeState.current): Modifier {
    if (shape is RoundedCornerShape) return chromeSurface(source, shape)
    val surface = background(MaterialTheme.colorScheme.surfaceContainer, shape)
    return chromeEdge()?.let { surface.border(it, shape) } ?: surface
}
