/*
 * Callback that hands a map of answers, unchanged, to the handler's answerSongQuiz.
 */
package com.bravitro.engine.client.screens

internal class AnswerSongQuizRef(private val handler: AudioActionHandler) : (Map<String, String>) -> Unit {
    override fun invoke(answers: Map<String, String>) = handler.answerSongQuiz(answers)
}
