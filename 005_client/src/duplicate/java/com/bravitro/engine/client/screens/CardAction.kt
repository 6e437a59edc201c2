package com.bravitro.engine.client.screens

/**
 * One action button rendered in a card.
 */
data class CardAction(
    val label: String,
    val testTag: String,
    val onClick: () -> Unit,
)
