package com.bravitro.engine.client.render

import com.bravitro.engine.api.i18n.Language

// One evaluated founding destination × layout spec; key yields founding-<source>-<scheme>.
internal class FoundingCardState(
    val source: ScreenDestination,               // the full key fragment, not the label
    val palette: EngineColorScheme,
    val scale: Float,
    val direction: Language,
    val dark: Boolean,
) {
    /**
     * Paywall with Open and dark gives founding-paywall-open-dark. Palette and scale never affect
     * the key.
     */
    val key: String
        get() = "founding-${source.key}-${if (dark) "dark" else "light"}"
}
