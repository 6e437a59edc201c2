package com.bravitro.engine.client.screens

/**
 * Callbacks for a quiz overlay panel, plus whether it is taking answers.
 */
public class QuizOverlayCallbacks(
    public val choose: (questionId: String) -> Unit,
    public val ownAnswer: (questionId: String) -> Unit,
    public val takeRecommended: (questionId: String) -> Unit,
    public val ownAnswerFocus: (focused: Boolean) -> Unit,
    public val ownAnswerOpen: () -> Unit = {},
    public val takingAnswers: Boolean = true,
)
