package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Spanish catalogue unchanged; no fallback happens here.
 */
object SpanishStringsRef {
      private val catalogue = resolver(emptyMap(), Language.SPANISH)
      fun resolve(key: UiString): String = catalogue[key]
    }
