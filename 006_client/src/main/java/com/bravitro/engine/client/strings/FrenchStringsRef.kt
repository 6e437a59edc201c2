package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the French catalogue unchanged; no fallback happens here.
 */
object FrenchStringsRef {
      private val catalogue = resolver(emptyMap(), Language.FRENCH)
      fun resolve(key: UiString): String = catalogue[key]
    }
