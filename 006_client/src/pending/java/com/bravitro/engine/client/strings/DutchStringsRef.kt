package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsNl unchanged; no fallback happens here.
 */
object DutchStringsRef {
      fun resolve(key: UiString): String = stringsNl(key)
    }
