/*
 * Shared singleton holding a mutable name set and a counter.
 */
package com.bravitro.engine.client.screens

object NameRegistry {
    val names: MutableSet<String> = mutableSetOf()
    @JvmField
    var counter: Int = 0
}
