/*
 * Suspending callback that forwards a quiz id and its answer list to
 * handler.mirror.updateQuizAnswers. It reads handler.sessionId at call time, so it uses whichever
 * session is current then.
 */
package com.bravitro.engine.client.screens

internal class SongQuizAnswerUpdater(private val handler: AudioActionHandler) : suspend (String, List<String>) -> Unit {
    override suspend fun invoke(quizId: String, answers: List<String>) {
        handler.mirror.updateQuizAnswers(handler.sessionId, quizId, answers)
    }
}
