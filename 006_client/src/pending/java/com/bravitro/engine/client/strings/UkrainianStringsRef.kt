package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsUk unchanged; no fallback happens here.
 */
object UkrainianStringsRef {
      fun resolve(key: UiString): String = stringsUk(key)
    }
