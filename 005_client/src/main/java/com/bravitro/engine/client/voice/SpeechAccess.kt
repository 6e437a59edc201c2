package com.bravitro.engine.client.voice

import com.bravitro.engine.api.speech.SpeechTokenResponse

/** Outcome of asking for speech access: a granted token or a refusal. */
sealed interface SpeechAccess {
    data class Granted(
        val token: SpeechTokenResponse,
    ) : SpeechAccess

    /**
     * Without an explicit notice, a refusal reports the toggle as unavailable.
     */
    data class Refused(
        val reason: String,
        val notice: PlanStatus = PlanStatus.UNAVAILABLE,
    ) : SpeechAccess
}
