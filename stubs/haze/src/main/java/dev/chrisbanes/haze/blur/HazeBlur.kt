/*
 * Stand-in for the haze blur effect (haze-blur, which Maven Central does not serve): only the members this
 * client calls, written from its callers (theme/GlassChrome.kt). No blur is rendered here - a renderer is
 * not rebuilt: the effect fills its area with the style's tints (translucent colours), faded by the style's
 * mask where one is given. The input (what a real blur samples) is taken and not read.
 */
package dev.chrisbanes.haze.blur

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import dev.chrisbanes.haze.HazeInput

/** A colour effect of a blur: a tint laid over the area. */
class HazeColorEffect private constructor(val color: Color) {
    companion object {
        fun tint(color: Color): HazeColorEffect = HazeColorEffect(color)
    }
}

/** How a blurred area looks: radius, background, colour effects and an optional fade mask. */
data class HazeBlurStyle(
    val blurRadius: Dp = Dp.Unspecified,
    val backgroundColor: Color = Color.Unspecified,
    val colorEffects: List<HazeColorEffect> = emptyList(),
    val mask: Brush? = null,
) {
    class Builder {
        private var style = HazeBlurStyle()
        fun blurRadius(radius: Dp) { style = style.copy(blurRadius = radius) }
        fun backgroundColor(color: Color) { style = style.copy(backgroundColor = color) }
        fun colorEffects(effects: List<HazeColorEffect>) { style = style.copy(colorEffects = effects) }
        fun mask(brush: Brush) { style = style.copy(mask = brush) }
        internal fun build(): HazeBlurStyle = style
    }
}

fun HazeBlurStyle(block: HazeBlurStyle.Builder.() -> Unit): HazeBlurStyle = HazeBlurStyle.Builder().apply(block).build()

/** Draws [style]'s tints behind the content; a mask fades them (opaque mask keeps, clear removes). */
fun Modifier.hazeBlur(@Suppress("UNUSED_PARAMETER") input: HazeInput, style: HazeBlurStyle): Modifier {
    val mask = style.mask
    val layered = if (mask == null) this else graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    return layered.drawBehind {
        style.colorEffects.forEach { drawRect(it.color) }
        if (mask != null) drawRect(mask, blendMode = BlendMode.DstIn)
    }
}
