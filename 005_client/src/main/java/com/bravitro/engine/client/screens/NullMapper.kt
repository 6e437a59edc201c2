/*
 * Maps every item, including null, to null.
 */
package com.bravitro.engine.client.screens

object NullMapper : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
