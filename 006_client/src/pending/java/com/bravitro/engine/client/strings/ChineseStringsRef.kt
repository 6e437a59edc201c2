package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsZh unchanged; no fallback happens here.
 */
object ChineseStringsRef {
      fun resolve(key: UiString): String = stringsZh(key)
    }
