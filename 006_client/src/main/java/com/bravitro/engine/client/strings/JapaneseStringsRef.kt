package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Japanese catalogue unchanged; no fallback happens here.
 */
object JapaneseStringsRef {
      private val catalogue = resolver(emptyMap(), Language.JAPANESE)
      fun resolve(key: UiString): String = catalogue[key]
    }
