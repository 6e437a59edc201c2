package com.bravitro.engine.client.render

import com.bravitro.engine.api.locale.Locale2

// One layout spec: direction, scheme, width, height and scale.
private class LayoutSpec(
    val key: String,
    val direction: Locale2,
    val dark: Boolean,
    val width: Int,
    val height: Int,
    val scale: Float,
)
