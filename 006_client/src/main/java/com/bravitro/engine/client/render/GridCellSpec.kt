/*
 * Describes one configuration of the review grid by its label, span, scale, locale styles and mode
 * flags, and derives the name its output is stored under. chatStyle falls back to baseStyle when
 * it is not given.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

/**
 * One configuration rendered in the review grid; [key] names its output.
 * [chatStyle] defaults to [baseStyle].
 */
class GridCellSpec(
    val label: String,
    val span: Int,
    val scale: Float,
    val baseStyle: Language,
    val chatStyle: Language = baseStyle,
    val dark: Boolean,
    val attached: Boolean,
    val requesting: Boolean = false,
    val settings: Boolean = false,
    val liquid: Boolean = false
) {
    /**
     * Only one mode suffix is used, chosen in the order settings, requesting, attached, then idle.
     * For example, label "a" with attached, requesting, liquid and dark set and matching styles
     * gives "grid-a-request-liquid-dark". The chat part appears only when chatStyle differs from
     * baseStyle.
     */
    val key: String get() =
        "grid-$label${
            when {
                settings -> "-settings"
                requesting -> "-request"
                attached -> "-attach"
                else -> "-idle"
            }
        }${if (liquid) "-liquid" else ""}${if (dark) "-dark" else "-light"}${
            if (chatStyle != baseStyle) "-chat-${chatStyle.code}" else ""
        }"
}
