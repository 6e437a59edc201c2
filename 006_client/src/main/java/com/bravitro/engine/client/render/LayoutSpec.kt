package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

// One layout spec: direction, scheme, width, height and scale.
internal class LayoutSpec(
    val key: String,
    val direction: Language,
    val dark: Boolean,
    val width: Int,
    val height: Int,
    val scale: Float,
)
