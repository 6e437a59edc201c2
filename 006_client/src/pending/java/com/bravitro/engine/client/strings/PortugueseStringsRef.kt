package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsPt unchanged; no fallback happens here.
 */
object PortugueseStringsRef {
      fun resolve(key: UiString): String = stringsPt(key)
    }
