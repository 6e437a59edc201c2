package com.bravitro.engine.client.screens

/**
 * Pairs an integer prefix with its trailing text.
 */
private class PrefixedText(
    val prefix: Int,
    val tail: String = "",
)
