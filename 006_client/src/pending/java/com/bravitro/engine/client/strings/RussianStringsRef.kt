package com.bravitro.engine.client.strings

/**
 * Forwards every key to stringsRu unchanged; no fallback happens here.
 */
object RussianStringsRef {
    fun resolve(key: UiString): String = stringsRu(key)
}
