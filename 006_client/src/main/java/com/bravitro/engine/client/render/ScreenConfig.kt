package com.bravitro.engine.client.render

// ── Screen config ───────────────────────────────────────────────────────────

/**
 * A screen size given by [widthDp] and [heightDp] in dp, together with its display [density].
 */
class ScreenConfig(
    val id: String,
    val widthDp: Int,
    val heightDp: Int,
    val density: Float,
)
