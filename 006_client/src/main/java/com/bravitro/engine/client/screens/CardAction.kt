package com.bravitro.engine.client.screens

/**
 * A labelled action button shown on a card, with the tag used to find it in
 * tests and the callback it runs when clicked.
 */
data class CardAction(
    val label: String,
    val testTag: String,
    val onClick: () -> Unit
)
