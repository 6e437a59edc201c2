package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

/** The inputs of one screen render: language, target, text, its flags and an optional hint. */
internal class RenderInput(
    val locale: Language,
    val target: StringsScreenSpec,
    val text: String,
    val issues: List<CatalogEntry>,
    val hint: String? = null,
)
