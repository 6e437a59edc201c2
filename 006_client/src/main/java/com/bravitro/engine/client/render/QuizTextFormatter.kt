/*
 * Provides one helper that passes a list of option strings to AnswerCodec.encode and returns its
 * string.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.api.quiz.AnswerCodec

/** Turns a list of quiz options into their text form via [AnswerCodec]. */
object QuizTextFormatter {
    fun formatOptions(options: List<String>): String = AnswerCodec.encode(options)
}
