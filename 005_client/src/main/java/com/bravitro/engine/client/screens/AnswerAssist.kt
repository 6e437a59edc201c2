package com.bravitro.engine.client.screens

/** Whether the answer route's assistant is waiting on a question it asked (the answer assists the quiz). */
val SessionDetailUiState.isAssist: Boolean
    get() = answerAwaitsQuestion

/**
 * The state moved onto [phase] before a phase change into it is reduced, so the change reads as the
 * same phase and the waiting answer keeps its question; unchanged when [phase] is null.
 */
fun SessionDetailUiState.assistWithInferredPhase(phase: String?): SessionDetailUiState =
    if (phase == null) this else copy(currentPhase = phase)
