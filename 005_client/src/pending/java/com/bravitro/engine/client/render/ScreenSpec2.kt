package com.bravitro.engine.client.render

import com.bravitro.engine.api.PluralRules

/**
 * One review target: its [key], the panel to render, the language, [tags] and an optional [note].
 */
private class ScreenSpec2(
    val key: String,
    val spec: Panel,
    val target: PluralRules.Language = PluralRules.Language.DEFAULT,
    val tags: List<String> = emptyList(),
    /** Optional review note; null when there is none. */
    val note: String? = null,
)
