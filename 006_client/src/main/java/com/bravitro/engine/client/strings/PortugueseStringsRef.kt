package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Portuguese catalogue unchanged; no fallback happens here.
 */
object PortugueseStringsRef {
      private val catalogue = resolver(emptyMap(), Language.PORTUGUESE)
      fun resolve(key: UiString): String = catalogue[key]
    }
