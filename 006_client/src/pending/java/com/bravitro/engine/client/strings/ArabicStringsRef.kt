package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsAr unchanged; no fallback happens here.
 */
object ArabicStringsRef {
      fun resolve(key: UiString): String = stringsAr(key)
    }
