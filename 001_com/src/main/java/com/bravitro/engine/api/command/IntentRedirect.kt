package com.bravitro.engine.api.command

import com.bravitro.engine.api.media.AudioRequestPolicy
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The clarification envelope ([STATUS]) returned when a request targets a
 * different modality than the one it was sent to.
 *
 * It carries the re-aimed request for [target] plus the original command so
 * the user can still run it unchanged. Use [clamped] to enforce the length
 * caps before acting on it.
 */
@Serializable
data class IntentRedirect(
    /** Which modality the prompt actually targets. */
    val target: RedirectTarget,

    /** One short sentence explaining the mismatch. */
    val why: String,

    /**
     * The re-aimed request retargeted at [target]: an image prompt for IMAGE,
     * the spoken line for SPEECH, a song caption for SONG.
     */
    @SerialName("seed_text")
    val seedText: String,

    /** Optional voice casting for speech. */
    @SerialName("voice_description")
    val voiceDescription: String? = null,

    /** Optional sung lyrics for a song. */
    val lyrics: String? = null,

    /** Rendered length in seconds (clamped to 30–240 by [clamped]). */
    @SerialName("duration_seconds")
    val durationSeconds: Int? = null,

    /** The verbatim original command to run unchanged if the user declines the redirect. */
    @SerialName("run_anyway_command")
    val runAnywayCommand: String,

    /** References carried along with the redirect; empty by default. */
    val references: List<String> = emptyList(),

    /** The prompt that preceded this request, if any. */
    @SerialName("previous_prompt")
    val previousPrompt: String? = null,

    /**
     * True (the default) carries any staged reference images into the
     * re-aimed request; false runs it without them.
     */
    @SerialName("edits_attached")
    val editsAttached: Boolean = true,
) {
    /** Enforce the length caps and trim blanks, without coercing the [target]. */
    fun clamped(): IntentRedirect = copy(
        seedText = when (target) {
            // Songs cap the seed at 1000 characters.
            RedirectTarget.SONG -> seedText.take(1000)
            // Speech uses the shared speech truncation.
            RedirectTarget.SPEECH -> AudioRequestPolicy.truncateForSpeech(seedText)
            else -> seedText
        },
        voiceDescription = voiceDescription?.trim()?.takeIf { it.isNotEmpty() }?.take(300),
        lyrics = lyrics?.trim()?.takeIf { it.isNotEmpty() }?.take(4_000),
        durationSeconds = durationSeconds?.coerceIn(30, 240),
    )

    /**
     * Shared constants live on the companion so callers can match the envelope status and the
     * confirmation option key without an instance.
     */
    companion object {
        // Serialized payloads tag the envelope with this value; a change must be matched wherever
        // the status is compared, or redirects go unrecognised.
        const val STATUS = "redirect"

        /** Option key that marks a redirect the user has confirmed. */
        const val CONFIRMED_PARAM = "intent_confirmed"
    }
}
