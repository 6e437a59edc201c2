package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsFr unchanged; no fallback happens here.
 */
object FrenchStringsRef {
      fun resolve(key: UiString): String = stringsFr(key)
    }
