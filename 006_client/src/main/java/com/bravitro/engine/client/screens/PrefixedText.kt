package com.bravitro.engine.client.screens

/**
 * Pairs an integer prefix with its trailing text.
 */
internal class PrefixedText(
    val prefix: Int,
    val tail: String = "",
)
