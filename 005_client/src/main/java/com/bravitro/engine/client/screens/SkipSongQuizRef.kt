/*
 * Adapts a receiver into a no-argument function that calls SongAudioManager.reinterpret.
 */
package com.bravitro.engine.client.screens

internal class SkipSongQuizRef(private val receiver: Any?) : () -> Unit {
    fun skipQuiz() {
        (receiver as SongAudioManager).reinterpret()
    }

    override fun invoke() {
        skipQuiz()
    }
}
