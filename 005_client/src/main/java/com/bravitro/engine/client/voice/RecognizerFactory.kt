package com.bravitro.engine.client.voice

import com.bravitro.engine.client.audio.isSupported

fun createRecognizer(): RecognizerSession? {
    // The setting engine.voice.recognizer / ENGINE_VOICE_RECOGNIZER names a recognizer class (no-argument
    // constructor) that stands in for the speech SDK: the speech service stand-in's seam (README).
    (System.getProperty("engine.voice.recognizer") ?: System.getenv("ENGINE_VOICE_RECOGNIZER"))?.takeIf { it.isNotBlank() }
        ?.let { return Class.forName(it).getDeclaredConstructor().newInstance() as RecognizerSession }
    // A recognizer is returned only when both support checks pass; otherwise null.
    return if (isSupported() && VoiceAvailability.isAvailable()) {
        return AudioSourceFactory() as RecognizerSession?
    } else {
        null
    }
}
