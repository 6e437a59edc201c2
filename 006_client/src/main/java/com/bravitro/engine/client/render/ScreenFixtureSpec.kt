package com.bravitro.engine.client.render

import com.bravitro.engine.api.quiz.QuizQuestionDto
import com.bravitro.engine.client.screens.SessionDetailUiState

/** The inputs of one screen fixture. */
internal class ScreenFixtureSpec(
    /** The fixture's name. */
    val name: String,
    /** The request field's text. */
    val request: String,
    /** The answer field's text. */
    val answer: String,
    /** The quiz questions; empty by default. */
    val questions: List<QuizQuestionDto> = emptyList(),
    /** The fixture's language tag. */
    val languageTag: String,
    /** An optional draft text; null by default. */
    val draft: String? = null,
    /** The quiz selections; empty by default. */
    val selections: Map<String, String> = emptyMap(),
    /** A second set of quiz questions; empty by default. */
    val runQuiz: List<QuizQuestionDto> = emptyList(),
    /** A transform applied to the session details; the identity by default. */
    val held: (SessionDetailUiState) -> SessionDetailUiState = { it },
)
