/*
 * Stand-in for the haze glass effect (haze-glass, which Maven Central does not serve): only the members this
 * client calls, written from its callers (theme/GlassChrome.kt, theme/GlassShape.kt). No refraction, blur or
 * lighting is rendered here - a renderer is not rebuilt: a style keeps the optics it is given, and the effect
 * fills the style's shape with its tint (a translucent colour). The input (what real glass samples) is taken
 * and not read.
 */
package dev.chrisbanes.haze.glass

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import dev.chrisbanes.haze.HazeInput
import dev.chrisbanes.haze.HazePerformanceMode

/** A size that optics read: a fixed one. */
sealed interface OpticalSizeValue {
    data class Fixed(val size: Dp) : OpticalSizeValue
}

/** Where light bends: along the edge, over [range]. */
sealed interface RefractionProfile {
    data class Edge(val range: Dp) : RefractionProfile
}

data class GlassOptics(
    val chromaticAberrationStrength: Float = 0f,
    val edgeSoftness: Float = 0f,
    val refractionMagnitude: Dp = 0.dp,
    val specularIntensity: OpticalSizeValue = OpticalSizeValue.Fixed(0.dp),
    val ambientResponse: Float = 0f,
    val whitePoint: Float = 1f,
    val refractionProfile: RefractionProfile = RefractionProfile.Edge(0.dp),
)

/** A glass look: its optics and light, and the container colour, tint and shape it fills. */
data class GlassStyle(
    val optics: GlassOptics = GlassOptics(),
    val chromaticAberrationStrength: Float = optics.chromaticAberrationStrength,
    val edgeSoftness: Dp = 0.dp,
    val specularIntensity: Float = 0f,
    val specularExponent: Float = 1f,
    val ambientResponse: Float = optics.ambientResponse,
    val fresnelExponent: Float = 1f,
    val lightPosition: Alignment = Alignment.TopCenter,
    val edgeShadow: Color = Color.Transparent,
    val whitePoint: Float = optics.whitePoint,
    val contrast: Float = 0f,
    val containerColor: Color = Color.Transparent,
    val tint: Color = Color.Transparent,
    val shape: Shape = RectangleShape,
) {
    /** A copy of this style with what [block] sets. */
    fun then(block: Builder.() -> Unit): GlassStyle = Builder(this).apply(block).style

    class Builder internal constructor(internal var style: GlassStyle) {
        fun optics(optics: GlassOptics) {
            style = style.copy(optics = optics, chromaticAberrationStrength = optics.chromaticAberrationStrength,
                ambientResponse = optics.ambientResponse, whitePoint = optics.whitePoint)
        }
        fun chromaticAberrationStrength(value: Float) { style = style.copy(chromaticAberrationStrength = value) }
        fun edgeSoftness(value: Dp) { style = style.copy(edgeSoftness = value) }
        fun specularIntensity(value: Float) { style = style.copy(specularIntensity = value) }
        fun specularExponent(value: Float) { style = style.copy(specularExponent = value) }
        fun ambientResponse(value: Float) { style = style.copy(ambientResponse = value) }
        fun fresnelExponent(value: Float) { style = style.copy(fresnelExponent = value) }
        fun lightPosition(value: Alignment) { style = style.copy(lightPosition = value) }
        fun edgeShadow(value: Color) { style = style.copy(edgeShadow = value) }
        fun shape(value: RoundedCornerShape) { style = style.copy(shape = value) }
        fun whitePoint(value: Float) { style = style.copy(whitePoint = value) }
        fun contrast(value: Float) { style = style.copy(contrast = value) }
    }

    companion object {
        /** Clear glass: no optics, no tint. */
        val clear: GlassStyle = GlassStyle()
    }
}

/** Fills [style]'s shape with its tint behind the content. */
fun Modifier.hazeGlass(
    @Suppress("UNUSED_PARAMETER") input: HazeInput,
    style: GlassStyle,
    @Suppress("UNUSED_PARAMETER") performanceMode: HazePerformanceMode,
): Modifier = drawBehind {
    drawOutline(style.shape.createOutline(size, layoutDirection, this), style.tint)
}
