package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsJa unchanged; no fallback happens here.
 */
object JapaneseStringsRef {
      fun resolve(key: UiString): String = stringsJa(key)
    }
