package com.bravitro.engine.client.screens

import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps a chat's quiz from being answered on the player's behalf twice ([autoAnswerQuiz]): busy
 * while an auto-answer's away check runs, and the key (phase id, questions) of the last quiz it
 * answered. Its auto-answers run in [scope].
 */
internal class QuizGate(val scope: CoroutineScope) {
    @Volatile
    private var busy = false

    @Volatile
    private var pending: Pair<String, List<QuizQuestionDto>>? = null

    fun isRunning(): Boolean = busy

    fun setBusy(value: Boolean) {
        busy = value
    }

    fun pendingKey(): Pair<String, List<QuizQuestionDto>>? = pending

    fun setPending(key: Pair<String, List<QuizQuestionDto>>) {
        pending = key
    }
}
