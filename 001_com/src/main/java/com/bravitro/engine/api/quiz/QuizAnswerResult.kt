package com.bravitro.engine.api.quiz

import kotlinx.serialization.Serializable

/** Outcome of an answer. */
@Serializable
data class QuizAnswerResult(val status: String = "accepted")
