package com.bravitro.engine.client.render

import com.bravitro.engine.api.quiz.QuizQuestionDto

/** A named set of quiz cards with its request and text. */
class QuizCardSet(
    val name: String,
    val request: String,
    val text: String,
    val cards: List<QuizQuestionDto>,
)
