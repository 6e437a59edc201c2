package com.bravitro.engine.client.gallery

/**
 * Function that ignores its argument and always returns null.
 */
object DiscardAction : (Any?) -> Nothing? {
    /**
     * Returns null whatever it is given, including null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
