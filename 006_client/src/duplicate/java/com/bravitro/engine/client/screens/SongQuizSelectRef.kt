/*
 * Callback that passes a quiz id and the chosen option straight to the handler's onSongQuizSelect.
 */
package com.bravitro.engine.client.screens

internal class SongQuizSelectRef(private val handler: AudioActionHandler) : (String, String) -> Unit {
    override fun invoke(quizId: String, option: String) = handler.onSongQuizSelect(quizId, option)
}
