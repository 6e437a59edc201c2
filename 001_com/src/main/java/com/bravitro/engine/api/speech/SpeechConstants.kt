package com.bravitro.engine.api.speech

/**
 * Shared sizing limits for speech requests.
 */
internal object SpeechConstants {
    /**
     * Each limit here is a plain constant with no check attached to it in this object.
     */
    const val MAX_CLIP_SECONDS = 300

    const val MAX_ALTERNATIVES = 10

    const val AUDIO_BITRATE = 128_000

    /** 88 minutes (5,280,000 ms). */
    const val MAX_AUDIO_MILLIS = 88L * 60 * 1_000
}
