package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Dutch catalogue unchanged; no fallback happens here.
 */
object DutchStringsRef {
      private val catalogue = resolver(emptyMap(), Language.DUTCH)
      fun resolve(key: UiString): String = catalogue[key]
    }
