package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

/**
 * One review target: its [key], the panel to render, the language, [tags] and an optional [note].
 */
internal class ScreenSpec2(
    val key: String,
    val spec: Panel,
    val target: Language = Language.ENGLISH,
    val tags: List<String> = emptyList(),
    /** Optional review note; null when there is none. */
    val note: String? = null,
)
