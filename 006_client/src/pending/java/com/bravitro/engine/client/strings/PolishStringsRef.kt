package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsPl unchanged; no fallback happens here.
 */
object PolishStringsRef {
      fun resolve(key: UiString): String = stringsPl(key)
    }
