package com.bravitro.engine.api.quiz

/**
 * The text form of a multi-select quiz answer: the chosen values, in order, as one answer string.
 * Blank values (an own answer left empty) are dropped and each value is trimmed.
 */
object AnswerCodec {
    private const val SEPARATOR = ", "

    /** The answer string of [values]: e.g. ["a", " red ", ""] gives "a, red". */
    fun encode(values: List<String>): String =
        values.map { it.trim() }.filter { it.isNotEmpty() }.joinToString(SEPARATOR)
}
