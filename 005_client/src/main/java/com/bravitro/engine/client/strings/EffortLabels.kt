package com.bravitro.engine.client.strings

import com.bravitro.engine.api.error.ErrorCode
import com.bravitro.engine.api.image.ModerationMessage
import com.bravitro.engine.api.policy.Strike

/** The catalogue keys of what the server sends back: error codes, strikes and picture refusals. */
object EffortLabels {
    /** `ERR_X` reads `ERROR_X`; null for a code with no catalogue entry. */
    fun fromCode(code: ErrorCode): UiText? = named("ERROR_" + code.name.removePrefix("ERR_"))

    fun fromStrike(strike: Strike): UiText = UiText.valueOf("STRIKE_" + strike.name)

    /** Song refusals read `SONG_REFUSAL_X`, picture refusals `IMAGE_REFUSAL_X`. */
    fun fromKnown(kind: ModerationMessage): UiText = UiText.valueOf(
        if (kind.name.startsWith("SONG_")) "SONG_REFUSAL_" + kind.name.removePrefix("SONG_")
        else "IMAGE_REFUSAL_" + kind.name,
    )

    private fun named(name: String): UiText? = UiText.entries.firstOrNull { it.name == name }
}
