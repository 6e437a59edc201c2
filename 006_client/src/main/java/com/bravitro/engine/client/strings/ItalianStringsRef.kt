package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Italian catalogue unchanged; no fallback happens here.
 */
object ItalianStringsRef {
      private val catalogue = resolver(emptyMap(), Language.ITALIAN)
      fun resolve(key: UiString): String = catalogue[key]
    }
