package com.bravitro.engine.client.screens

/**
 * One choice of a swipe card (QuizSwipeCard): the side it is swiped toward, the title and subtitle
 * its revealed label shows, the accessibility label, and the callback that fires it.
 */
data class CardAction2(
    val direction: EdgeSide,
    val title: String,
    val subtitle: String,
    val label: String,
    val onClick: () -> Unit,
)
