/*
 * Bundles the quiz card's handlers; onOwnAnswerOpen defaults to doing nothing and takingAnswers
 * defaults to true.
 */
package com.bravitro.engine.client.screens

internal class QuizSwipeCallbacks(
    val onChoose: (String) -> Unit,
    val onOwnAnswer: (String) -> Unit,
    val onTakeRecommended: (String) -> Unit,
    val onOwnAnswerFocus: (Boolean) -> Unit,
    val onOwnAnswerOpen: () -> Unit = {},
    val takingAnswers: Boolean = true,
)
