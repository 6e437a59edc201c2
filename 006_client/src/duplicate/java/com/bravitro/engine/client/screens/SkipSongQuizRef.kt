/*
 * No-argument callback that only calls skipSongQuiz on the given handler.
 */
package com.bravitro.engine.client.screens

internal class SkipSongQuizRef(private val handler: AudioActionHandler) : () -> Unit {
    override fun invoke() = handler.skipSongQuiz()
}
