package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

class FoundingBadge(
    val status: Screen,
    val theme: DeviceLayout,
    val scale: Float,
    val tier: Language,
    val dark: Boolean,
) {
    /** Label built from the screen route and the dark flag. */
    val label: String get() = "founding-${status.route}-${if (dark) "dark" else "light"}"
}

/** The language's code as a sheet title shows a badge's tier, e.g. `en`. */
val Language.label: String get() = code
