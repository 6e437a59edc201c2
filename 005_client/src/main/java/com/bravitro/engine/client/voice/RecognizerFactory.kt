package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.isSupported

fun createRecognizer(): RecognizerSession? {
    // A recognizer is returned only when both support checks pass; otherwise null.
    return if (isSupported() && VoiceAvailability.isAvailable()) {
        return AudioSourceFactory() as RecognizerSession?
    } else {
        null
    }
}
