package com.bravitro.engine.client.voice

fun createRecognizer(): RecognizerSession? {
    // A recognizer is returned only when both support checks pass; otherwise null.
    return if (AudioCapture2.isSupported() && VoiceAvailability.isAvailable()) {
        return AudioSourceFactory() as RecognizerSession?
    } else {
        null
    }
}
