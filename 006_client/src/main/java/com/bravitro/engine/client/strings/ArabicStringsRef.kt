package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Arabic catalogue unchanged; no fallback happens here.
 */
object ArabicStringsRef {
      private val catalogue = resolver(emptyMap(), Language.ARABIC)
      fun resolve(key: UiString): String = catalogue[key]
    }
