package com.bravitro.engine.client.screens

/**
 * Wraps retrySave as a plain function value; each call goes to the same receiver.
 */
internal class RetrySaveReference(
    private val receiver: AudioGenerationSink,
) : () -> Unit {
    override fun invoke() = receiver.retrySave()
}
