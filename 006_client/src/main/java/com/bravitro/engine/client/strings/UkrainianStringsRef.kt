package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Ukrainian catalogue unchanged; no fallback happens here.
 */
object UkrainianStringsRef {
      private val catalogue = resolver(emptyMap(), Language.UKRAINIAN)
      fun resolve(key: UiString): String = catalogue[key]
    }
