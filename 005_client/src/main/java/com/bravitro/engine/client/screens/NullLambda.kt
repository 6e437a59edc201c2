/*
 * Singleton function object that returns null for any argument, including null.
 */
package com.bravitro.engine.client.screens

object NullLambda : (Any?) -> Any? {
    fun nullOf(o: Any?): Nothing? = null

    override fun invoke(o: Any?): Any? = nullOf(o)
}
