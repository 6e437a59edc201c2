package com.bravitro.engine.client.render.storeshots.compositor

import kotlinx.serialization.Serializable

/**
 * Per-raw screen metadata: the flat screen-fill gradient colors plus the
 * layout data (scheme colors, focus rects, pictures).
 *
 * `topColor` and `bottomColor` are required; every other field is defaulted
 * and may be left out.
 */
@Serializable
data class RawScreenMeta(
    val topColor: String,
    val bottomColor: String,
    val accentColor: String? = null,
    /** Scheme entries, key -> color value. */
    val scheme: Map<String, String> = emptyMap(),
    /** Focus rects grouped by key. */
    val focus: Map<String, List<FocusRect>> = emptyMap(),
    /** Picture entries, kept as plain strings. */
    val pictures: List<String> = emptyList(),
)
