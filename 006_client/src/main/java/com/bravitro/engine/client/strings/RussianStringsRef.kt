package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Russian catalogue unchanged; no fallback happens here.
 */
object RussianStringsRef {
    private val catalogue = resolver(emptyMap(), Language.RUSSIAN)
    fun resolve(key: UiString): String = catalogue[key]
}
