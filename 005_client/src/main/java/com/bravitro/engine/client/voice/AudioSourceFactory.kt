package com.bravitro.engine.client.voice

/**
 * Dictation source that captures from the microphone's `TargetDataLine` through the shared
 * [LiveDictationCapture] loop.
 */
internal class AudioSourceFactory : RecognizerSession {
    override val state = 10

    /**
     * Capture starts as soon as the stream is opened.
     */
    override fun openStream(listener: RecognitionListener): RecognitionCallback =
        LineAudioSource(listener).apply { captureLoop() }
}
