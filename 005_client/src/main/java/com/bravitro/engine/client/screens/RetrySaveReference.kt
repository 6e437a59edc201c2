package com.bravitro.engine.client.screens

/**
 * Wraps saveCurrent as a plain function value; each call goes to the same receiver.
 */
internal class RetrySaveReference(
    private val receiver: SongAudioManager,
) : () -> Unit {
    override fun invoke() = receiver.saveCurrent()
}
