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
}
