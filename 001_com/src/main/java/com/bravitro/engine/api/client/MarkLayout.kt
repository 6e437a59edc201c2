package com.bravitro.engine.api.client

/**
 * A host's brand mark as glyph outlines: SVG path strings in a 760-unit box, assembled around
 * ([originX], [originY]).
 */
class MarkLayout(
    private val glyphs: List<String>,
    val originX: Float,
    val originY: Float,
) {
    fun paths(): List<String> = glyphs

    companion object {
        /**
         * The mark of the flavor [flavorId]. No flavor's glyph outlines ship with this build, so each flavor gets the
         * placeholder: one solid square in the middle of the 760-unit box, assembled around its centre.
         */
        fun from(flavorId: String): MarkLayout = MarkLayout(listOf("M190 190H570V570H190Z"), originX = 380f, originY = 380f)
    }
}
