package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsTr unchanged; no fallback happens here.
 */
object TurkishStringsRef {
      fun resolve(key: UiString): String = stringsTr(key)
    }
