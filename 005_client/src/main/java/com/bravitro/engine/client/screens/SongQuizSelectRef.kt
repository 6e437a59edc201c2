/*
 * Adapts a receiver into a two-string function that passes the question id and selection to
 * SongAudioManager.putDetail.
 */
package com.bravitro.engine.client.screens

internal class SongQuizSelectRef(private val receiver: Any?) : (String, String) -> Unit {
    fun selectSongQuiz(questionId: String, selection: String) {
        (receiver as SongAudioManager).putDetail(questionId, selection)
    }

    /**
     * The arguments keep their order on the way through selectSongQuiz.
     */
    override fun invoke(questionId: String, selection: String) {
        selectSongQuiz(questionId, selection)
    }
}
