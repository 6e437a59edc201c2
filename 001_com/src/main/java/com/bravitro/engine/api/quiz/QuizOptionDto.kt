package com.bravitro.engine.api.quiz

import kotlinx.serialization.Serializable

/** An option on the wire: `{ "label": "…", "description": "…" , "value": "…"}`. */
@Serializable
data class QuizOptionDto(
    val label: String,
    val description: String = "",
    val value: String? = null,
) {
    /** The value sent as the answer: [value] when not blank, otherwise [label]. */
    val answerValue: String
        get() = if (value.isNullOrBlank()) label else value
}
