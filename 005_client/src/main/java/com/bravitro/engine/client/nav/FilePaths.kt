package com.bravitro.engine.client.nav

import kotlin.random.Random

internal object FilePaths {
    private val pairs = mutableMapOf<String, Pair<String, String>>()

    // Returns the key already registered for this pair, or stores it under a new random hex key.
    fun registerPair(
        first: String,
        second: String,
    ): String {
        // Re-registering an existing pair reuses its key.
        pairs.entries.find { it.value == (first to second) }?.let {
            return it.key
        }

        // Unsigned hex of a random 64-bit value, at most 16 digits.
        val key = Random.nextLong().toULong().toString(16)
        pairs[key] = first to second
        return key
    }

    fun lookupFirst(key: String): String = pairs[key]?.first ?: ""

    fun lookupSecond(key: String): String = pairs[key]?.second ?: ""
}
