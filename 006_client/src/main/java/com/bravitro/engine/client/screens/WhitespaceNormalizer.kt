package com.bravitro.engine.client.screens

/**
 * Converts "ocean   of trees\n\non" to "ocean of trees on" while retaining a
 * map from each normalized index to its index in the source.
 */
internal class WhitespaceNormalizer(source: String) {
    /**
     * Normalized text is never longer than the source, so every write below stays in range.
     */
    val indexMap = IntArray(source.length + 1)
    val normalized: String
    init {
        val builder = StringBuilder(source.length)
        var previousWhitespace = false
        for ((index, character) in source.withIndex()) {
            val whitespace = character.isWhitespace()
            // Only the first character of a whitespace run is projected.
            if (!whitespace || !previousWhitespace) {
                // For "a  b" the output is "a b", mapping index 1 to 1 and index 2 to 3.
                indexMap[builder.length] = index
                builder.append(if (whitespace) ' ' else character)
                previousWhitespace = whitespace
            }
        }
        normalized = builder.toString()
    }
}
