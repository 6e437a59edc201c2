/*
 * Adapts a receiver into a map-taking function that hands each answers map to
 * SongAudioManager.applyMetadata.
 */
package com.bravitro.engine.client.screens

internal class AnswerSongQuizRef(private val receiver: Any?) : (kotlin.collections.Map<String, String>) -> Unit {
    fun submitAnswers(answers: kotlin.collections.Map<String, String>) {
        (receiver as SongAudioManager).applyMetadata(answers)
    }

    /**
     * Calling the object as a function goes through submitAnswers.
     */
    override fun invoke(answers: kotlin.collections.Map<String, String>) {
        submitAnswers(answers)
    }
}
