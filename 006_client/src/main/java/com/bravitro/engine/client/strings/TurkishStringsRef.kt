package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Turkish catalogue unchanged; no fallback happens here.
 */
object TurkishStringsRef {
      private val catalogue = resolver(emptyMap(), Language.TURKISH)
      fun resolve(key: UiString): String = catalogue[key]
    }
