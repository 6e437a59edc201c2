package com.bravitro.engine.client.screens

/**
 * A single piece of at-a-glance metadata text shown on a card, with the tag
 * used to find it in tests.
 */
data class CardMeta(
    val text: String,
    val testTag: String
)
