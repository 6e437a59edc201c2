/*
 * Stand-in for haze-glass's Material 3 helper (not served on Maven Central; see ../HazeGlass.kt): only the
 * member this client calls.
 */
package dev.chrisbanes.haze.glass.material3

import androidx.compose.ui.graphics.Color
import dev.chrisbanes.haze.glass.GlassStyle

/** This style over a Material container of [containerColor], tinted with [tint]. */
fun GlassStyle.material3(containerColor: Color, tint: Color): GlassStyle = copy(containerColor = containerColor, tint = tint)
