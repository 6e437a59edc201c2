package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the Chinese catalogue unchanged; no fallback happens here.
 */
object ChineseStringsRef {
      private val catalogue = resolver(emptyMap(), Language.CHINESE)
      fun resolve(key: UiString): String = catalogue[key]
    }
