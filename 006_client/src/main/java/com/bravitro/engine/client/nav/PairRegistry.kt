package com.bravitro.engine.client.nav

import kotlin.random.Random

/**
 * Maps random hex keys to string pairs. In-memory only — an unknown key
 * resolves to "" on read.
 */
object PairRegistry {
    private val registry = mutableMapOf<String, Pair<String, String>>()

    fun keyFor(first: String, second: String): String {
        // An equal pair gets its existing key back, so repeated calls return one key.
        registry.entries.firstOrNull { it.value == Pair(first, second) }?.let { return it.key }
        // A random 64-bit value in hex, up to 16 digits.
        val key = Random.nextLong().toULong().toString(16)
        registry[key] = Pair(first, second)
        return key
    }

    fun getFirst(key: String): String = registry[key]?.first ?: ""

    fun getSecond(key: String): String = registry[key]?.second ?: ""
}
