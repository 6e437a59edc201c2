package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Korean catalogue unchanged; no fallback happens here.
 */
object KoreanStringsRef {
      private val catalogue = resolver(emptyMap(), Language.KOREAN)
      fun resolve(key: UiString): String = catalogue[key]
    }
