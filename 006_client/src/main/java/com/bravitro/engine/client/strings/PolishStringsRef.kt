package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Polish catalogue unchanged; no fallback happens here.
 */
object PolishStringsRef {
      private val catalogue = resolver(emptyMap(), Language.POLISH)
      fun resolve(key: UiString): String = catalogue[key]
    }
