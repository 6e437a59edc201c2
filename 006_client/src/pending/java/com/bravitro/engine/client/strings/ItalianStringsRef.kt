package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsIt unchanged; no fallback happens here.
 */
object ItalianStringsRef {
      fun resolve(key: UiString): String = stringsIt(key)
    }
