package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsDe unchanged; no fallback happens here.
 */
object GermanStringsRef {
      fun resolve(key: UiString): String = stringsDe(key)
    }
