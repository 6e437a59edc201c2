package com.bravitro.engine.api.image

/** Aspect presets for the image editor; [width]:[height] are the ordered
 *  ratio components. */
enum class AspectRatio(val id: String, val width: Int, val height: Int) {
    /**
     * Each ratio component pair must be ordered width then height; fitToAspect compares them to
     * choose the orientation.
     */
    SQUARE("square", 1, 1),
    PORTRAIT("portrait", 3, 4),
    STORY("story", 9, 16),
    LANDSCAPE("landscape", 4, 3),
    WIDE("wide", 16, 9);

    companion object {
        /** The preset with [id], or [SQUARE] when none matches. */
        fun fromId(id: String?): AspectRatio {
            // Null or unknown ids fall back to SQUARE, which leaves sizes unchanged in
            // fitToAspect.
            return AspectRatio.entries.firstOrNull { it.id == id } ?: SQUARE
        }
    }
}
