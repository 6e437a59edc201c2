package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsKo unchanged; no fallback happens here.
 */
object KoreanStringsRef {
      fun resolve(key: UiString): String = stringsKo(key)
    }
