package com.bravitro.engine.client.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.materialkolor.blend.Blend
import com.materialkolor.contrast.Contrast
import com.materialkolor.hct.Hct

/**
 * Marker color for each autofire mode, kept next to the color scheme but
 * outside Material3's ColorScheme.
 *
 * These are **derived** per mode from the scheme's primary color rather than
 * hard-coded. The derivation rule is:
 *
 *   1. Take the target hue of the mode.
 *   2. Build an HCT color at that hue with the primary color's tone and a
 *      chroma floor.
 *   3. Blend-harmonize toward the primary color unless it is nearly
 *      monochrome.
 *   4. Walk the tone until the result reaches 3.0 contrast against each of
 *      the scheme's role colors it is checked against.
 */
@Immutable
data class SharpshooterModeColors(
    val markers: Map<AccentColor2, Color>,
) {
    /** Convenience accessor. */
    operator fun get(mode: AccentColor2): Color = markers.getValue(mode)

    companion object {
        /**
         * Minimum contrast ratio between any derived marker and each checked
         * scheme role color. 3.0 is the WCAG AA "large text / non-text UI
         * component" floor.
         */
        const val MIN_CONTRAST_RATIO = 3.0

        /**
         * Chroma floor for the marker base hue, so that low-chroma primary
         * colors do not produce gray markers.
         */
        private const val MIN_MARKER_CHROMA = 48.0

        /**
         * Below this primary chroma the blend is skipped so the marker hue
         * stays pure; at or above it the marker is harmonized toward the
         * primary color.
         */
        private const val HARMONIZE_CHROMA_THRESHOLD = 16.0

        /**
         * Build the marker map for the given scheme.
         *
         * @param scheme Scheme whose primary color is the tone anchor and blend
         *   target, and whose role colors every marker must contrast against.
         * @param preferLight True walks the marker tone upward (lighter) while
         *   the contrast floor is not met; false walks it downward (darker).
         */
        fun create(
            scheme: EngineColorScheme,
            preferLight: Boolean,
        ): SharpshooterModeColors {
            // The primary color's HCT is the reference for the marker chroma, the starting tone of
            // the walk, and the blend target.
            val seedHct = Hct.fromInt(scheme.primary.toArgb())

            // Marker chroma: at least MIN_MARKER_CHROMA. Tone anchored to the
            // primary color's tone.
            val markerChroma = seedHct.chroma.coerceAtLeast(MIN_MARKER_CHROMA)
            val markerTone = seedHct.tone

            // Only the tones of these four role colors matter, because Contrast.ratioOfTones
            // compares lightness alone. Hue and chroma of the role colors play no part.
            val roleTones = listOf(scheme.secondary, scheme.error, scheme.errorContainer, scheme.tertiary)
                .map { Hct.fromInt(it.toArgb()).tone }

            // associateWith makes one entry per AccentColor2 entry, so get() on a map built here
            // always finds its mode.
            val markers = AccentColor2.entries.associateWith { mode ->
                val sourceHct = Hct.from(mode.hue2, markerChroma, markerTone)
                // When primary chroma is below 16, the mode's own hue is used as is. At 16 or
                // above, Blend.harmonize shifts it toward the primary's hue.
                val blended = if (seedHct.chroma < HARMONIZE_CHROMA_THRESHOLD) {
                    // Monochrome primary: keep the source hue pure.
                    sourceHct.hue
                } else {
                    Blend.harmonize(sourceHct, seedHct).hue
                }

                // Step the tone in the preferred direction until no role tone
                // is below the contrast floor, or the tone leaves 0..100.
                var candidateTone = seedHct.tone
                // Each step moves the tone by 1.0. For example, a start at tone 40 with
                // preferLight reaches at most 41, 42, and so on up to 100 before leaving the
                // range.
                val direction = if (preferLight) 1.0 else -1.0
                // The loop stops at the first tone that clears 3.0 against every role tone. If
                // none is found, it exits one step past the bound, at 101.0 or -1.0.
                while (candidateTone in 0.0..100.0) {
                    // One role tone under the floor is enough to reject the candidate tone.
                    val blocked = roleTones.any { Contrast.ratioOfTones(candidateTone, it) < MIN_CONTRAST_RATIO }
                    if (!blocked) break
                    candidateTone += direction
                }

                // The final color keeps markerChroma but takes the walked tone. HCT may lower the
                // chroma if that hue and tone cannot hold it.
                val render = Hct.from(
                    hue = blended,
                    chroma = markerChroma,
                    tone = candidateTone.coerceIn(0.0, 100.0),
                ).toInt()

                // The walk can end out of range, so the coerceIn above clamps it to 100.0 or 0.0.
                // That color is not guaranteed to meet the floor.
                Color(render)
            }

            return SharpshooterModeColors(markers = markers)
        }
    }
}
