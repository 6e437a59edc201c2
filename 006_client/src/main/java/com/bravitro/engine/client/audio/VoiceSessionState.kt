/*
 * Enumerates the states a voice session can be reported in, in a fixed order.
 */
package com.bravitro.engine.client.audio

/** States a voice session can be reported in. */
enum class VoiceSessionState {
    UNAVAILABLE,

    LIMIT_MINUTES,

    LIMIT_LATER,

    PLAN,

    MICROPHONE,

    RECONNECTED,

    INTERRUPTED,
}
