package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsEs unchanged; no fallback happens here.
 */
object SpanishStringsRef {
      fun resolve(key: UiString): String = stringsEs(key)
    }
