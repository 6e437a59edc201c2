package com.bravitro.engine.client.strings

import com.bravitro.engine.api.i18n.Language

/**
 * Forwards every key to the German catalogue unchanged; no fallback happens here.
 */
object GermanStringsRef {
      private val catalogue = resolver(emptyMap(), Language.GERMAN)
      fun resolve(key: UiString): String = catalogue[key]
    }
